/*
 * Stand-in for the Parallax class of the device's stereo 3D LCD library, which no registry serves.
 * The device's 3D depth setting is read from the Java system property stereo3dlcd.depth.
 */
package jp.co.welrirel.android.stereo3dlcd;

/**
 * Returns the stereo3dlcd.depth system property as a float, defaulting to 1.0.
 */
public class Parallax {
    /** The device's 3D depth setting as a float factor; 1.0 when the property is unset. */
    public float get3dDepthSettingsFl() {
        return Float.parseFloat(System.getProperty("stereo3dlcd.depth", "1.0"));
    }
}
