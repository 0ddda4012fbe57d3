/*
 * Builds a full-screen landscape screen in which a bouncing-image SurfaceView3D sits under a fixed
 * three-row list, both stacked in the base_frame FrameLayout. Views added later draw above earlier
 * ones, so every path adds the surface first and the list second. The menu key swaps between
 * side-by-side mode (mStereo3D true) and plain mode. A swap builds a fresh surface, adds a fresh
 * list on top of it, copies the motion fields across and drops the old view. After a completed
 * swap exactly one of mSurfaceView3D and mSurfaceView2D is non-null.
 */
package jp.co.welrirel.android.SampleStereo3DLCD;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SampleStereo3DLCD extends Activity {
    SurfaceView3D mSurfaceView3D = null;
    SurfaceView3D mSurfaceView2D = null;
    ListView mListView = null;
    /**
     * True while the side-by-side surface is shown; changeMode flips it before building the next
     * surface.
     */
    boolean mStereo3D = false;
    List<HashMap<String, String>> mVideoHashList = null;

    /** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why the frame layout
        // is set last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frame);

        // mStereo3D is still false here, so make3DSurface first sets plain mode and the call below
        // then switches the view to side-by-side.
        make3DSurface();
        makeVideoList();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mStereo3D = true;
        mSurfaceView3D.setStereoMode(mStereo3D);
	}
    /**
     * Each call replaces mListView and mVideoHashList and appends a new full-size list to
     * base_frame. A list from an earlier call stays in the frame unless the caller removes it, as
     * changeMode does first.
     */
    private void makeVideoList() {
        LinearLayout listview_linearlyt = new LinearLayout(this);
        LinearLayout.LayoutParams listview_linearlytparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        listview_linearlyt.setLayoutParams(listview_linearlytparam);
        mListView = new ListView(this);
        LinearLayout.LayoutParams listview_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mListView.setLayoutParams(listview_layout);
        FrameLayout fr = findViewById(R.id.base_frame);
        mVideoHashList = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> hm1 = new HashMap<String,String>();
        hm1.put("Title", "  Title1");
        hm1.put("Info", "     1192 KB  ");
        mVideoHashList.add(hm1);
        HashMap<String,String> hm2 = new HashMap<String,String>();
        hm2.put("Title", "  Title2");
        hm2.put("Info", "     2192 KB  ");
        mVideoHashList.add(hm2);
        HashMap<String,String> hm3 = new HashMap<String,String>();
        hm3.put("Title", "  Title3");
        hm3.put("Info", "     3192 KB  ");
        mVideoHashList.add(hm3);
        // The Title and Info keys of each map fill the views with ids Title and Info in the
        // list_at row layout.
        SimpleAdapter adapter = new SimpleAdapter(this,mVideoHashList,R.layout.list_at,new String[]{"Title","Info"},new int[]{R.id.Title,R.id.Info});
        mListView.setAdapter(adapter);
        mListView.setDividerHeight(5);
        listview_linearlyt.addView(mListView);
        fr.addView(listview_linearlyt);

    }
    /**
     * Passes the current mStereo3D to the new view, so callers set the flag before calling.
     */
    private void make3DSurface() {
        FrameLayout fr = findViewById(R.id.base_frame);
        mSurfaceView3D = new SurfaceView3D(this);
        LinearLayout.LayoutParams surface_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mSurfaceView3D.setLayoutParams(surface_layout);
        fr.addView(mSurfaceView3D);
        mSurfaceView3D.setStereoMode(mStereo3D);

    }
    /**
     * Never calls setStereoMode, so the view keeps its default plain drawing.
     */
    private void make2DSurface() {
        FrameLayout fr = findViewById(R.id.base_frame);
        mSurfaceView2D = new SurfaceView3D(this);
        LinearLayout.LayoutParams surface_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mSurfaceView2D.setLayoutParams(surface_layout);
        fr.addView(mSurfaceView2D);
    }
    /**
     * Carries position, velocity and size so the image keeps moving from where it was. mDepth and
     * the depth factor are not copied.
     */
    private void copyData(SurfaceView3D src, SurfaceView3D dst) {
        dst.mPosX = src.mPosX;
        dst.mPosY = src.mPosY;
        dst.mVectorX = src.mVectorX;
        dst.mVectorY = src.mVectorY;
        dst.mWidth = src.mWidth;
        dst.mHeight = src.mHeight;
    }
    /**
     * Any exception during the swap is caught and ignored. The new surface and list are added
     * before the old surface is removed.
     */
    private void changeMode() {
        try {
            FrameLayout fr = findViewById(R.id.base_frame);
            // The old list leaves the frame; each mode adds a new one.
            fr.removeView((View) mListView.getParent());
            // Side-by-side to plain: the list is rebuilt after the new surface so that it stays on
            // top.
            if (mStereo3D) {
                mStereo3D = false;
                make2DSurface();
                makeVideoList();
                copyData(mSurfaceView3D, mSurfaceView2D);
                // Hiding a SurfaceView destroys its surface, so the old view's surfaceDestroyed
                // stops its redraw loop and frees its bitmaps; then it leaves the frame.
                mSurfaceView3D.setVisibility(View.INVISIBLE);
                fr.removeView(mSurfaceView3D);
                mSurfaceView3D = null;

            } else {
                // Plain to side-by-side: mStereo3D is set before make3DSurface, which passes it to
                // the new view.
                mStereo3D = true;
                make3DSurface();
                makeVideoList();
                copyData(mSurfaceView2D, mSurfaceView3D);
                mSurfaceView2D.setVisibility(View.INVISIBLE);
                fr.removeView(mSurfaceView2D);
                mSurfaceView2D = null;
            }
        } catch (Exception e) {
        }
        // Requests a collection once the old view has been dropped.
        System.gc();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards to whichever surface exists. SurfaceView3D.onPause does nothing, while onResume
        // re-reads the depth factor.
        if (mSurfaceView3D != null) {
            mSurfaceView3D.onPause();
        }
        if (mSurfaceView2D != null) {
            mSurfaceView2D.onPause();
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mSurfaceView3D != null) {
            mSurfaceView3D.onResume();
        }
        if (mSurfaceView2D != null) {
            mSurfaceView2D.onResume();
        }
    }
    /**
     * Returns true for every key, so each key-up is consumed here, including keys that take no
     * action.
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        case KeyEvent.KEYCODE_MENU:
            changeMode();
            break;
        default:
            break;
        }
        return true;
    }

}
