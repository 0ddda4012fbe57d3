package jp.co.welrirel.android.SampleStereo3DLCD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The jobs of the activity, started as Robolectric starts the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class SampleStereo3DLCDTest {

    @Test
    public void startShowsTheListOverAStereoSurfaceFullScreenInLandscape() {
        SampleStereo3DLCD activity = Robolectric.buildActivity(SampleStereo3DLCD.class).setup().get();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        FrameLayout frame = activity.findViewById(R.id.base_frame);
        assertEquals(2, frame.getChildCount());
        assertTrue(frame.getChildAt(0) == activity.mSurfaceView3D);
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
        List<ShadowLog.LogItem> told = ShadowLog.getLogsForTag("SurfaceController");
        assertEquals("true", told.get(told.size() - 1).msg);
    }
}
