/*
 * Stand-in for the SurfaceController class of the device's stereo 3D LCD library, which no
 * registry serves. Switching the LCD's stereo display is logged instead of done.
 */
package jp.co.welrirel.android.stereo3dlcd;

import android.util.Log;
import android.view.SurfaceView;

/**
 * Only logs each requested stereo mode; the view passed in is ignored.
 */
public class SurfaceController {
    /** The device's controller drives the view's surface; this stand-in needs nothing of it. */
    public SurfaceController(SurfaceView view) {
    }

    /** Logs the stereo display mode, true or false, that the LCD would show the view in. */
    public void setStereoView(boolean stereo) {
        Log.i("SurfaceController", String.valueOf(stereo));
    }
}
