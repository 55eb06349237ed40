// Stand-in for it.sephiroth.android.library.imagezoom's ImageViewTouch: no version that Maven
// Central serves (1.0.5, 2.1.0, 2.2.2, 2.3.0) has the members this app calls. Written for this
// app from its own callers, with only what they use.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * ImageView that fits its image into the view and lets the user zoom (pinch, double-tap) and pan
 * (drag, fling) it. A fling is first offered to the {@link FlingListener}; if it returns true the
 * fling is consumed, otherwise a zoomed image is panned by it.
 */
public class ImageViewTouch extends ImageView {

    /** Offered each fling gesture before the view handles it. */
    public interface FlingListener {
        /** Returns true when the fling was consumed. e1 may be null. */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private static final float DEFAULT_MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix baseMatrix = new Matrix();   // fits the image into the view
    private final Matrix userMatrix = new Matrix();   // the user's zoom and pan on top of it
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastFlingX, lastFlingY;
    /** True once a second finger touched during the current gesture: then it is no fling. */
    private boolean multiTouch;

    private boolean fitToScreen;
    private float maxZoom = DEFAULT_MAX_ZOOM;
    private FlingListener flingListener;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scroller = new Scroller(context);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        zoomTo(getScale() * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() > 1.01f ? 1f : Math.min(DOUBLE_TAP_ZOOM, maxZoom);
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress() || getScale() <= 1f) return false;
                panBy(-dx, -dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (multiTouch) return false;
                if (flingListener != null && flingListener.onFling(e1, e2, vx, vy)) return true;
                if (getScale() <= 1f) return false;
                lastFlingX = 0;
                lastFlingY = 0;
                scroller.fling(0, 0, Math.round(vx), Math.round(vy),
                        -100000, 100000, -100000, 100000);
                postInvalidate();
                return true;
            }
        });
    }

    /**
     * True scales the image to fill the view (up or down) keeping its proportions; false only
     * shrinks images larger than the view and shows smaller ones at their own size.
     */
    public void setFitToScreen(boolean value) {
        fitToScreen = value;
        updateBaseMatrix();
    }

    /** Sets the listener offered each fling; null removes it. */
    public void setFlingListener(FlingListener listener) {
        flingListener = listener;
    }

    /** The user's zoom: 1 when the image is shown fitted, larger when zoomed in. */
    public float getScale() {
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Shows {@code drawable}. With {@code reset} the zoom and pan go back to the fitted view, then
     * {@code initialMatrix} (if not null) is applied as the user's zoom and pan; without it the
     * current zoom is kept. {@code maxZoom} caps zooming in (values below 1 mean the default, 4).
     */
    public void setImageDrawable(Drawable drawable, boolean reset, Matrix initialMatrix, float maxZoom) {
        scroller.forceFinished(true);
        this.maxZoom = maxZoom >= 1f ? maxZoom : DEFAULT_MAX_ZOOM;
        super.setImageDrawable(drawable);
        if (reset) {
            userMatrix.reset();
            if (initialMatrix != null) userMatrix.set(initialMatrix);
        }
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) multiTouch = false;
        if (event.getPointerCount() > 1) multiTouch = true;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            if (!panBy(x - lastFlingX, y - lastFlingY)) scroller.forceFinished(true);
            lastFlingX = x;
            lastFlingY = y;
            postInvalidate();
        }
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int vw = contentWidth(), vh = contentHeight();
        baseMatrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            if (!fitToScreen) scale = Math.min(scale, 1f);
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        }
        applyMatrix();
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(scale, maxZoom));
        float factor = target / getScale();
        // the focus is in view coordinates; the image matrix works inside the padding
        userMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
        applyMatrix();
    }

    /** Pans by (dx, dy) within the image's edges; returns false if nothing moved. */
    private boolean panBy(float dx, float dy) {
        userMatrix.getValues(values);
        float oldX = values[Matrix.MTRANS_X], oldY = values[Matrix.MTRANS_Y];
        userMatrix.postTranslate(dx, dy);
        applyMatrix();
        userMatrix.getValues(values);
        return Math.abs(values[Matrix.MTRANS_X] - oldX) >= 0.5f
                || Math.abs(values[Matrix.MTRANS_Y] - oldY) >= 0.5f;
    }

    /** Keeps the image centred where it is smaller than the view and edge-to-edge elsewhere. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null && contentWidth() > 0 && contentHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            displayMatrix.set(baseMatrix);
            displayMatrix.postConcat(userMatrix);
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            displayMatrix.mapRect(rect);
            userMatrix.postTranslate(correction(rect.left, rect.right, contentWidth()),
                    correction(rect.top, rect.bottom, contentHeight()));
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        setImageMatrix(displayMatrix);
        invalidate();
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0f;
    }
}
