/*
 * Robolectric tests that drive the SampleStereo3DLCD activity through start, key presses, state
 * restore and timed redraws, and check each frame it draws. ShadowDisplay gives every SurfaceView
 * its own Holder, so the view's drawing code locks canvases that the test can inspect, and the
 * Holder counts the frames. show() starts a view's drawing as the display would, and nextFrames()
 * advances the main looper one 100 ms frame per step. Assertions read only the last frame's
 * canvas, through its Robolectric description, text history or real pixels. The depth setting is a
 * JVM-wide system property, so it is cleared after every test.
 */
package jp.co.welrirel.android.SampleStereo3DLCD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** What the activity does, started as Robolectric starts the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SampleStereo3DLCDTest.ShadowDisplay.class)
public class SampleStereo3DLCDTest {
    /**
     * Prefix that Robolectric's canvas description puts before a bitmap decoded from one of this
     * app's drawables; the drawable's name follows it.
     */
    private static final String RES = "Bitmap for resource:jp.co.welrirel.android.SampleStereo3DLCD:drawable/";

    /** Plays the device's display, which Robolectric lacks: each view's holder hands out frames. */
    @Implements(SurfaceView.class)
    public static class ShadowDisplay extends ShadowSurfaceView {
        /**
         * There is one Holder per view, so the holder that show() reaches through Shadow.extract
         * is the same one the view locks its canvases from.
         */
        final Holder holder = new Holder();

        /**
         * Overriding getHolder is what routes the view's own lockCanvas calls to Holder instead of
         * Robolectric's default fake holder.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Hands out a canvas over a new 800 x 480 screen per frame, or null while there is no surface. */
    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Tests set this to false to imitate a surface that is gone, which makes lockCanvas return
         * null.
         */
        boolean surface = true;
        /**
         * Counts only canvases actually handed out; a null return from lockCanvas does not count.
         */
        int frames;
        Bitmap screen;
        Canvas frame;

        @Override
        public Canvas lockCanvas() {
            if (!surface) {
                return null;
            }
            frames++;
            // A fresh bitmap per frame means that screen and frame only ever show the latest
            // frame's drawing, never layers left over from earlier frames.
            screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            return frame = new Canvas(screen);
        }
    }

    /**
     * JUnit makes a new test instance for each test, so every test gets a freshly created and
     * resumed activity through setup().
     */
    private final ActivityController<SampleStereo3DLCD> controller =
            Robolectric.buildActivity(SampleStereo3DLCD.class);
    private final SampleStereo3DLCD activity = controller.setup().get();

    @After
    public void clearDepthSetting() {
        // Without this, a depth set by one test would carry over into later ones; with the
        // property unset, the Parallax stub falls back to 1.0.
        System.clearProperty("stereo3dlcd.depth");
    }

    /** Creates and sizes the view's surface as the display would: frames 1 and 2 are drawn. */
    private static Holder show(SurfaceView3D view) {
        Holder holder = ((ShadowDisplay) Shadow.extract(view)).holder;
        // Created comes before changed, as on a device; each call draws one frame into the holder.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
        return holder;
    }

    private static void nextFrames(int count) {
        for (int i = 0; i < count; i++) {
            // One 100 ms step matches the redraw interval (frame 3 appears at 100 ms, not at 99
            // ms), so each step draws exactly one frame.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static String label(Holder holder, int i) {
        // The index counts text drawn on the last frame's canvas only, because Holder replaces the
        // canvas on every frame.
        return shadowOf(holder.frame).getDrawnTextEvent(i).text;
    }

    private boolean press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Only the up event's result is returned, and the tests treat it as whether the activity
        // consumed the key.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static int[] motion(SurfaceView3D view) {
        // Positions and vectors come before the size, and the tests compare against arrays in this
        // same order.
        return new int[] {view.mPosX, view.mPosY, view.mVectorX, view.mVectorY, view.mWidth, view.mHeight};
    }

    private static String lastStereoViewLog() {
        List<ShadowLog.LogItem> told = ShadowLog.getLogsForTag("SurfaceController");
        // The newest message under the stub's tag, "true" or "false", is the last stereo mode the
        // activity asked for.
        return told.get(told.size() - 1).msg;
    }

    @Test
    public void startShowsTheListOverAStereoSurfaceFullScreenInLandscape() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        FrameLayout frame = activity.findViewById(R.id.base_frame);
        // The surface view is child 0 and the list's layout is child 1, so the list is drawn on
        // top of the surface.
        assertEquals(2, frame.getChildCount());
        assertSame(activity.mSurfaceView3D, frame.getChildAt(0));
        ListView list = (ListView) ((LinearLayout) frame.getChildAt(1)).getChildAt(0);
        String[][] rows = {{"  Title1", "     1192 KB  "}, {"  Title2", "     2192 KB  "},
                {"  Title3", "     3192 KB  "}};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.Title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.Info)).getText().toString());
        }
        assertTrue(activity.mStereo3D);
        assertEquals("true", lastStereoViewLog());
    }

    @Test
    public void stereoFrameDrawsTwoHalfCopiesApartByTheScaledParallaxEvery100ms() {
        // Frame 25 gives a counter of 25 and a parallax of 25 / 5 = 5, and depth 2.0 scales that
        // to 10. The label therefore reads "-10", and the right copy's x of 534 exceeds the left
        // copy's 124 by the half width 400 plus 10.
        System.setProperty("stereo3dlcd.depth", "2.0");
        SurfaceView3D view = activity.mSurfaceView3D;
        Holder holder = show(view);
        // At 99 ms only the two frames drawn by show() exist; the third frame needs the full 100
        // ms.
        ShadowLooper.idleMainLooper(99, TimeUnit.MILLISECONDS);
        assertEquals(2, holder.frames);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(3, holder.frames);
        // 21 more frames bring the count to 24, so the position is set just before frame 25.
        nextFrames(21);
        view.mPosX = 300;
        view.mPosY = 200;
        nextFrames(1);

        assertEquals(25, holder.frames);
        assertEquals("Bitmap (800 x 480)\n"
                + RES + "welcome3d at (0,0) with height=480 and width=800 taken from Rect(0, 0 - 800, 480)\n"
                + RES + "android scaled to 52 x 104 with filter true at (124,148)\n"
                + RES + "android scaled to 52 x 104 with filter true at (534,148)",
                shadowOf(holder.frame).getDescription());
        // The stereo frame draws one depth label per copy.
        assertEquals(2, shadowOf(holder.frame).getTextHistoryCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("-10", label(holder, i));
            assertEquals(Color.BLACK, shadowOf(holder.frame).getDrawnTextEvent(i).paint.getColor());
        }
        assertArrayEquals(new int[] {310, 210, 10, 10, 800, 480}, motion(view));
    }

    @Test
    public void flatFrameDrawsOneFullImageOverTheWelcomeBackground() {
        press(KeyEvent.KEYCODE_MENU);
        SurfaceView3D view = activity.mSurfaceView2D;
        Holder holder = show(view);
        view.mPosX = 300;
        view.mPosY = 200;
        nextFrames(1);

        // Two frames come from show() and one from nextFrames.
        assertEquals(3, holder.frames);
        assertEquals("Bitmap (800 x 480)\n"
                + RES + "welcome at (0,0) with height=480 and width=800 taken from Rect(0, 0 - 800, 480)\n"
                + RES + "android at (248,148)",
                shadowOf(holder.frame).getDescription());
        // The flat frame draws no depth label.
        assertEquals(0, shadowOf(holder.frame).getTextHistoryCount());
        assertArrayEquals(new int[] {310, 210, 10, 10, 800, 480}, motion(view));
    }

    @Test
    public void menuKeySwitchesToANewFlatViewAndBackToANewStereoView() {
        FrameLayout frame = activity.findViewById(R.id.base_frame);
        SurfaceView3D stereo = activity.mSurfaceView3D;
        Holder stereoHolder = show(stereo);
        stereo.mPosX = 123;
        stereo.mVectorY = -10;
        // No frame runs between this snapshot and the switch, so the new view must start with
        // exactly these values.
        int[] carried = motion(stereo);

        assertTrue(press(KeyEvent.KEYCODE_MENU));
        SurfaceView3D flat = activity.mSurfaceView2D;
        assertFalse(activity.mStereo3D);
        assertNull(activity.mSurfaceView3D);
        assertEquals(View.INVISIBLE, stereo.getVisibility());
        // The old view and list leave the frame: the new view lies under a new list.
        assertEquals(2, frame.getChildCount());
        assertSame(flat, frame.getChildAt(0));
        assertTrue(frame.getChildAt(1) instanceof LinearLayout);
        assertSame(activity.mListView, ((LinearLayout) frame.getChildAt(1)).getChildAt(0));
        assertArrayEquals(carried, motion(flat));
        // The display destroys the hidden view's surface: its redraw loop stops.
        stereo.surfaceDestroyed(stereoHolder);
        nextFrames(2);
        // Still only the two frames from show(): after surfaceDestroyed, no further frames are
        // scheduled.
        assertEquals(2, stereoHolder.frames);

        assertTrue(press(KeyEvent.KEYCODE_MENU));
        SurfaceView3D stereoAgain = activity.mSurfaceView3D;
        assertTrue(activity.mStereo3D);
        assertNull(activity.mSurfaceView2D);
        assertEquals(View.INVISIBLE, flat.getVisibility());
        assertEquals(2, frame.getChildCount());
        assertSame(stereoAgain, frame.getChildAt(0));
        // The motion carries over in both directions, from the flat view back to the new stereo
        // view.
        assertArrayEquals(carried, motion(stereoAgain));
        assertEquals("true", lastStereoViewLog());
    }

    @Test
    public void backKeyClosesAndOtherKeysAreConsumedWithoutEffect() {
        // Even an unhandled key reports true, but it neither finishes the activity nor switches
        // mode.
        assertTrue(press(KeyEvent.KEYCODE_A));
        assertFalse(activity.isFinishing());
        assertTrue(activity.mStereo3D);
        assertNull(activity.mSurfaceView2D);

        assertTrue(press(KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoringStateReadsTheDepthSettingAgain() {
        Holder holder = show(activity.mSurfaceView3D);
        nextFrames(8);
        // With the default depth of 1.0, frame 10 has a counter of 10 and a parallax of 10 / 5 =
        // 2.
        assertEquals("-2", label(holder, 0));

        System.setProperty("stereo3dlcd.depth", "2.0");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        controller.restoreInstanceState(state);
        nextFrames(1);
        // Frame 11 with depth 2.0 gives (11 / 5) * 2 = 4. A label of "-2" here would mean the
        // setting had not been read again.
        assertEquals("-4", label(holder, 0));
    }

    @Test
    public void depthCounterRunsOneToHundredThenZeroAndParallaxRisesThenFalls() {
        Holder holder = show(activity.mSurfaceView3D);
        for (int frameNo = 3; frameNo <= 103; frameNo++) {
            nextFrames(1);
            // The counter is the frame number mod 101, so frame 101 gives 0 and frame 102 starts
            // again at 1.
            int depth = frameNo % 101;
            // The parallax rises to 10 at a counter of 50, then falls with integer division:
            // counter 53 gives 0 and counter 75 gives -5, which shows as "5".
            int d = depth <= 50 ? depth / 5 : -(depth - 50) / 5;
            assertEquals("frame " + frameNo, String.valueOf(-d), label(holder, 0));
        }
    }

    @Test
    public void imageBouncesOnlyOncePastAnEdgeInBothModes() {
        SurfaceView3D stereo = activity.mSurfaceView3D;
        press(KeyEvent.KEYCODE_MENU);
        // Each row: position and vector before a frame, then after it.
        int[][] steps = {
            {800, 0, 10, -10, 810, -10, 10, -10},
            {810, -10, 10, -10, 800, 0, -10, 10},
            {-10, 490, -10, 10, 0, 480, 10, -10},
        };
        for (SurfaceView3D view : new SurfaceView3D[] {stereo, activity.mSurfaceView2D}) {
            show(view);
            for (int[] step : steps) {
                view.mPosX = step[0];
                view.mPosY = step[1];
                view.mVectorX = step[2];
                view.mVectorY = step[3];
                nextFrames(1);
                assertArrayEquals(new int[] {step[4], step[5], step[6], step[7], 800, 480}, motion(view));
            }
        }
    }

    @Test
    public void redrawWithoutASurfaceDrawsNothingAndEndsTheLoop() {
        Holder holder = show(activity.mSurfaceView3D);
        holder.surface = false;
        nextFrames(1);
        holder.surface = true;
        nextFrames(3);
        assertEquals(2, holder.frames);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapsFreedWithTheSurfaceAreDecodedAgainAndEachCopyStaysInItsHalf() {
        SurfaceView3D view = activity.mSurfaceView3D;
        Holder holder = show(view);
        view.surfaceDestroyed(holder);
        // The left copy spans 364..416 across the middle: its right part is clipped away.
        view.mPosX = 780;
        view.mPosY = 200;
        // surfaceCreated alone draws a frame, so screen already holds the redrawn image here.
        view.surfaceCreated(holder);
        // Expected pixel colours of the drawn image and of the background it is drawn over.
        int green = Color.rgb(61, 220, 132);
        int background = Color.rgb(255, 225, 190);
        assertEquals(background, holder.screen.getPixel(100, 100));
        assertEquals(green, holder.screen.getPixel(396, 210));
        assertEquals(background, holder.screen.getPixel(404, 210));
        // The right copy spans 374..426 across the middle: its left part is clipped away.
        view.mPosX = 0;
        // One frame redraws the copies from the new position.
        nextFrames(1);
        assertEquals(background, holder.screen.getPixel(390, 210));
        assertEquals(green, holder.screen.getPixel(410, 210));
    }
}
