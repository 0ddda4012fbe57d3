/*
 * Animates one bitmap bouncing across a SurfaceView. In plain mode it is drawn once; in
 * side-by-side mode a half-width copy is drawn into each half of the surface, with a cycling
 * horizontal offset between the two copies. Each surface callback or redraw locks the canvas,
 * paints the background, then calls draw3D or draw2D. Those methods step the position and post
 * drawThread 100 ms later; drawThread calls reDraw, which repeats the cycle until surfaceDestroyed
 * removes the pending post and recycles the bitmaps. Draw paths decode bitmaps again whenever they
 * find them null. The public position, velocity and size fields are copied between views by the
 * activity.
 */
package jp.co.welrirel.android.SampleStereo3DLCD;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.co.welrirel.android.stereo3dlcd.Parallax;
import jp.co.welrirel.android.stereo3dlcd.SurfaceController;

public class SurfaceView3D extends SurfaceView implements SurfaceHolder.Callback {
    public int mPosX = 0;
    public int mPosY = 0;
    /**
     * Pixels added to mPosX/mPosY per frame. The sign flips when the position is outside 0..mWidth
     * or 0..mHeight.
     */
    public int mVectorX = 10;
    public int mVectorY = 10;
    /**
     * Zero until surfaceChanged or copyData sets them.
     */
    public int mWidth = 0;
    public int mHeight = 0;
    private SurfaceController mSurfaceController = null;
    private final Handler mHandler = new Handler();
    /**
     * Selects draw3D and the welcome3d background when true; it changes only through
     * setStereoMode.
     */
    private boolean mSideBySideFlg = false;
    private Bitmap mImage = null;
    private Bitmap mImageHalf = null;
    private Bitmap mBackImage = null;
    private Bitmap mBackImage3D = null;
    /**
     * Frame counter cycling 0..100 that drives the offset in draw3D; draw2D also advances it.
     */
    private int mDepth = 0;
    private float mDepthF = 1.0F;
    private Context mContext;
    private SurfaceHolder mHolder;
    private Parallax mParallax;
    /**
     * Besides the sprite, decodes a copy scaled to half its width at full height, to fit one half
     * of a side-by-side frame.
     */
    public SurfaceView3D(Context context) {
        super(context);
        this.mContext = context;
        mSurfaceController = new SurfaceController(this);
        mParallax = new Parallax();
        getDepth();
        mImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.android);
        mImageHalf = Bitmap.createScaledBitmap(mImage, mImage.getWidth() / 2,
                mImage.getHeight(), true);
        mHolder = getHolder();
        mHolder.addCallback(this);
    }
    public void surfaceCreated(final SurfaceHolder holder) {
        // This first frame also posts drawThread, which starts the redraw chain.
        Canvas canvas = mHolder.lockCanvas();
        stereoDraw(canvas);
        mHolder.unlockCanvasAndPost(canvas);
    }
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
            final int height) {
        // The new size feeds the bounce limits, the background rectangle and the half-width clips;
        // the depth factor is read again before redrawing.
        this.mWidth = width;
        this.mHeight = height;
        getDepth();
        Canvas canvas = mHolder.lockCanvas();
        stereoDraw(canvas);
        mHolder.unlockCanvasAndPost(canvas);
    }
    public void surfaceDestroyed(final SurfaceHolder holder) {
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
        if (mImageHalf != null) {
            mImageHalf.recycle();
            mImageHalf = null;
        }
        if (mBackImage != null) {
            mBackImage.recycle();
            mBackImage = null;
        }
        if (mBackImage3D != null) {
            mBackImage3D.recycle();
            mBackImage3D = null;
        }
        // Removing the pending post ends the redraw chain.
        mHandler.removeCallbacks(drawThread);
    }
    /**
     * Runs on the thread that created mHandler, which is the thread that constructed this view,
     * not a thread of its own.
     */
    private final Runnable drawThread = new Runnable() {
        public void run() {
            reDraw();
        }
    };
    private void stereoDraw(Canvas canvas) {
        drawBack(canvas);
        if (mSideBySideFlg) {
            draw3D(canvas);
        } else {
            draw2D(canvas);
        }
    }
    private void drawBack(Canvas canvas) {
        // The background is stretched over the whole surface whatever its size. With
        // mWidth/mHeight at 0 the destination rectangle is empty.
        Rect dstRect = new Rect(0, 0, mWidth, mHeight);
        if (mSideBySideFlg) {
            if (mBackImage3D == null) {
                mBackImage3D = BitmapFactory.decodeResource(mContext
                        .getResources(), R.drawable.welcome3d);
            }
            Rect srcRect = new Rect(0, 0, mBackImage3D.getWidth(), mBackImage3D
                    .getHeight());

            canvas.drawBitmap(mBackImage3D, srcRect, dstRect, null);
        } else {
            if (mBackImage == null) {
                mBackImage = BitmapFactory.decodeResource(mContext
                        .getResources(), R.drawable.welcome);
            }
            Rect srcRect = new Rect(0, 0, mBackImage.getWidth(), mBackImage
                    .getHeight());
            canvas.drawBitmap(mBackImage, srcRect, dstRect, null);
        }
    }
    private void draw3D(Canvas canvas) {
        // x and y are the sprite's top-left corner, 52 pixels up and left of mPosX/mPosY.
        int x = mPosX - 52;
        int y = mPosY - 52;
        // Rebuilds the half-width image after surfaceDestroyed freed it, then recycles the
        // full-size decode; draw2D decodes it again if needed.
        if (mImageHalf == null) {
            mImage = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.android);
            mImageHalf = Bitmap.createScaledBitmap(mImage,
                    mImage.getWidth() / 2, mImage.getHeight(), true);
            mImage.recycle();
            mImage = null;
        }
        // mDepth 1..50 gives d 0..10; 51..100 gives 0..-10, since (-1)/5 is 0; then d wraps. For
        // example, mDepth 80 gives -(30)/5 = -6, and an mDepthF of 1.5 turns 6 into 9, truncated
        // toward zero.
        mDepth++;
        if (mDepth > 100) {
            mDepth = 0;
        }
        int d = mDepth / 5;
        if (mDepth > 50) {
            d = -(mDepth - 50) / 5;
        }
        d = (int) (d * mDepthF);
        Paint textPaint = new Paint();
        int xTextOffset = mImageHalf.getWidth() / 2 - 8;
        int yTextOffset = mImageHalf.getHeight() / 2;
        textPaint.setColor(Color.BLACK);
        canvas.save();
        // The left copy is clipped to the left half and drawn at x/2, so the full width maps into
        // half. With mWidth 1280 and mPosX 252, x is 200 and the copy is drawn at 100.
        canvas.clipRect(0, 0, mWidth / 2, mHeight);
        canvas.drawBitmap(mImageHalf, x / 2, y, null);
        canvas.drawText(-d + "", (x / 2) + xTextOffset, y + yTextOffset, textPaint);
        // Restoring drops the left-half clip. clipRect intersects, so otherwise the right-half
        // clip would leave nothing drawable.
        canvas.restore();
        canvas.clipRect(mWidth / 2, 0, mWidth, mHeight);
        // The right copy sits at the same compressed x plus d, which is 640+100+d in the example
        // above; each label shows -d.
        canvas.drawBitmap(mImageHalf, (mWidth / 2) + (x / 2) + (d), y,
                null);
        canvas.drawText(-d + "", (mWidth / 2) + (x / 2) + (d) + xTextOffset, y + yTextOffset, textPaint);
        // Flips only once the position is already past an edge. From mPosX 1285 with mWidth 1280,
        // the next step is to 1275.
        if (mPosX < 0 || mWidth < mPosX) {
            mVectorX = -mVectorX;
        }
        if (mPosY < 0 || mHeight < mPosY) {
            mVectorY = -mVectorY;
        }
        mPosX = mPosX + mVectorX;
        mPosY = mPosY + mVectorY;
        // Removing first keeps a single pending redraw when a surface callback draws while one is
        // already queued.
        mHandler.removeCallbacks(drawThread);
        mHandler.postDelayed(drawThread, 100);
    }
    private void draw2D(Canvas canvas) {
        int x = mPosX - 52;
        int y = mPosY - 52;
        // Advanced here though nothing in this path reads it.
        mDepth++;
        if (mDepth > 100) {
            mDepth = 0;
        }
        // Null after surfaceDestroyed, or after draw3D recycled it.
        if (mImage == null) {
            mImage = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.android);
        }
        canvas.drawBitmap(mImage, x, y, null);
        if (mPosX < 0 || mWidth < mPosX) {
            mVectorX = -mVectorX;
        }
        if (mPosY < 0 || mHeight < mPosY) {
            mVectorY = -mVectorY;
        }
        mPosX = mPosX + mVectorX;
        mPosY = mPosY + mVectorY;
        mHandler.removeCallbacks(drawThread);
        mHandler.postDelayed(drawThread, 100);
    }
    private void getDepth() {
        mDepthF = mParallax.get3dDepthSettingsFl();
    }
    public void onPause() {
    }
    public void onResume() {
        getDepth();
    }
    /**
     * When lockCanvas returns null, no frame is drawn and nothing is posted, so the chain stops.
     */
    public void reDraw() {
        Canvas canvas = mHolder.lockCanvas();
        if (canvas != null) {
            stereoDraw(canvas);
            mHolder.unlockCanvasAndPost(canvas);
        }
    }
    /**
     * Takes effect from the next frame and also passes the flag to mSurfaceController.
     */
    void setStereoMode(boolean stereomode) {
        this.mSideBySideFlg = stereomode;
        mSurfaceController.setStereoView(mSideBySideFlg);
    }
}
