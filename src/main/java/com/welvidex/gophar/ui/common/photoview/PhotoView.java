/*
 * Keeps two matrices: a base one that fits the picture in the view, recomputed by update() on each
 * new picture or size, and a supplementary one holding the user's zoom and pan, which the two
 * gesture detectors change. Every change goes through checkAndDisplayMatrix, which pulls the
 * combined result back inside the edge rules and hands it to the ImageView. Double-tap zooms and
 * flings run as runnables that update the supplementary matrix once a frame and repost themselves
 * through Compat.postOnAnimation. Scales are measured on the supplementary matrix only, so 1
 * always means the fitted size.
 */
package com.welvidex.gophar.ui.common.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * 可缩放的图片: an ImageView that shows its picture fitted and centred, and lets the user zoom it
 * between MIN_SCALE and MAX_SCALE with two fingers, step through the zoom levels by double
 * tapping (1, 1.75, 3, back to 1), and drag or fling it while it is larger than the view. The
 * picture is never moved off an edge it overlaps, and a side smaller than the view stays
 * centred. Setting a new picture or resizing the view resets the zoom. A single tap is a click.
 */
public class PhotoView extends ImageView {

    /**
     * These bound the supplementary scale only, so MAX_SCALE 3 means three times the fitted size,
     * not three times the picture's own pixels.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /** Fits the picture in the view, centred. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and position, applied after mBaseMatrix. */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Shared buffer: getDrawMatrix overwrites and returns this same instance, so a caller must use
     * the result before the next call.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Also shared: each getDisplayRect call overwrites the rectangle the previous call returned.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * The last fling started; cancelled on a new touch, on update() and on detach so it stops
     * moving the picture.
     */
    private FlingRunnable mCurrentFling;

    /**
     * False while the ImageView constructor runs, which may set a picture before the fields here
     * exist.
     */
    private boolean mReady;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The ImageView applies setImageMatrix only in MATRIX scale type; any other type would
        // ignore every zoom and pan here.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A degenerate pinch can give a NaN or infinite factor, which would poison the
                // matrix for good.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                float scale = getScale();
                // The result is clamped, and only the ratio is applied; e.g. at scale 2.8 a factor
                // 1.2 asks 3.36, clamped to 3, so postScale gets 3 / 2.8, about 1.071.
                float targetScale = Math.max(MIN_SCALE, Math.min(scale * scaleFactor, MAX_SCALE));
                mSuppMatrix.postScale(targetScale / scale, targetScale / scale,
                        detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Two fingers zoom, they do not drag.
                if (mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                // distanceX/Y are the previous position minus the current one, so negating them
                // moves the picture with the finger; checkAndDisplayMatrix then undoes any move
                // past an edge, so a picture no larger than the view stays put.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mScaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                mCurrentFling = new FlingRunnable(getContext());
                mCurrentFling.fling((int) velocityX, (int) velocityY);
                Compat.postOnAnimation(PhotoView.this, mCurrentFling);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float targetScale;
                // Cycles by the current scale: 1 goes to 1.75, 1.75 to 3, 3 back to 1; after a
                // pinch to 2.2 the next double tap goes to 3.
                if (scale < MID_SCALE) {
                    targetScale = MID_SCALE;
                } else if (scale < MAX_SCALE) {
                    targetScale = MAX_SCALE;
                } else {
                    targetScale = MIN_SCALE;
                }
                Compat.postOnAnimation(PhotoView.this,
                        new AnimatedZoomRunnable(scale, targetScale, e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        mReady = true;
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture there is nothing to zoom, so the view's default handling runs.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new finger stops a running fling so the picture can be grabbed where it is.
            cancelFling();
        }
        // The scale detector sees each event first, so isInProgress is current when the gesture
        // detector's onScroll and onFling check it.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every event is consumed, so the detectors get the whole gesture from down to up.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called after super so getDrawable already returns the new picture.
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelFling();
    }

    /**
     * Fits the current picture in the view again and drops the user's zoom.
     */
    private void update() {
        if (!mReady) {
            return;
        }
        // The supplementary matrix is cleared before the base is recomputed, so the new fit starts
        // at scale 1 with no pan.
        cancelFling();
        mSuppMatrix.reset();
        updateBaseMatrix(getDrawable());
        checkAndDisplayMatrix();
    }

    private void updateBaseMatrix(Drawable drawable) {
        mBaseMatrix.reset();
        if (drawable == null) {
            return;
        }
        float viewWidth = getImageViewWidth();
        float viewHeight = getImageViewHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // With no layout size yet or a picture without intrinsic size the base stays identity;
        // onSizeChanged runs update() again once the view has a size.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio; e.g. a 400x200 picture in a 200x300 view is scaled by 0.5
        // to 200x100 and moved down by 100.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * The picture's bounds on screen, in the view's content coordinates, or null without a
     * picture.
     */
    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** The user's zoom: 1 is the fitted size. */
    private float getScale() {
        // The supplementary matrix only ever gets uniform scales and translations, so MSCALE_X is
        // its whole scale.
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Moves the picture back so it covers the view where it is larger than the view, and centres
     * it along a side where it is smaller.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;

        float viewHeight = getImageViewHeight();
        if (height <= viewHeight) {
            // A shorter picture is centred: height 100 in a 300 view with top 0 gives deltaY 100;
            // a taller one with top 20 gives -20 so its top meets the view's.
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        float viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }

        // Posted after the scale, so the shift is in view pixels whatever the zoom.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    private int getImageViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getImageViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void cancelFling() {
        if (mCurrentFling != null) {
            mCurrentFling.cancelFling();
            mCurrentFling = null;
        }
    }

    /**
     * Zooms from one scale to another around a point over ZOOM_DURATION, one step a frame.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float mFocalX;
        private final float mFocalY;
        private final long mStartTime;
        private final float mZoomStart;
        private final float mZoomEnd;

        public AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            mFocalX = focalX;
            mFocalY = focalY;
            mStartTime = SystemClock.uptimeMillis();
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // Progress runs 0 to 1 over ZOOM_DURATION; e.g. 100 ms into a 1 to 1.75 zoom, t is
            // 0.5, which the interpolator keeps at 0.5, giving scale 1.375.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            t = mInterpolator.getInterpolation(t);
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            // Scaling by the ratio to the current scale lands each frame on the exact wanted
            // scale, even after checkAndDisplayMatrix has shifted the picture.
            float deltaScale = scale / getScale();
            mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
            checkAndDisplayMatrix();
            // Reposting stops once t reaches 1, so the last frame is exactly mZoomEnd.
            if (t < 1f) {
                Compat.postOnAnimation(PhotoView.this, this);
            }
        }
    }

    /**
     * Keeps a zoomed picture moving after a fling, within the picture's edges.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller;
        private int mCurrentX;
        private int mCurrentY;

        public FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
        }

        public void cancelFling() {
            mScroller.forceFinished(true);
        }

        /**
         * The scroller's position is how far the view's left/top edge is into the picture.
         */
        public void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect(getDrawMatrix());
            if (rect == null) {
                return;
            }
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            // E.g. a picture 900 wide whose left is at -150 in a 500-wide view starts at 150, with
            // range 0 to 400.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An axis no larger than the view gets an empty range, so the fling cannot move
                // it.
                minX = maxX = startX;
            }
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            // A fling moves the picture with the finger, so the view's edge moves against it.
            if (minX != maxX || minY != maxY) {
                mScroller.fling(startX, startY, -velocityX, -velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (mScroller.isFinished()) {
                return;
            }
            if (mScroller.computeScrollOffset()) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                // A larger scroller position means the view's edge is further into the picture, so
                // the picture moves by the old position minus the new.
                mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                checkAndDisplayMatrix();
                mCurrentX = newX;
                mCurrentY = newY;
                // Reposts only while the scroller still moves; the final frame is not posted
                // again.
                Compat.postOnAnimation(PhotoView.this, this);
            }
        }
    }
}
