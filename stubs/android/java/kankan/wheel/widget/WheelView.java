// Stand-in for the kankan android-wheel library, which no package registry serves;
// written for this app from its own callers, with only what they use.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Vertical picker: shows the adapter's current item in the middle with two neighbours above and
 * below. Dragging or flinging scrolls it, tapping above or below the middle steps toward the
 * tapped item, and every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final int itemHeight;

    private NumericWheelAdapter adapter;
    private int currentItem;
    /** Pixels the items are drawn shifted down from their resting place, within half an item. */
    private int scrollOffset;
    private int lastScrollerY;
    /** True while a finger is down, so the wheel does not settle under it. */
    private boolean pressed;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFF888888);
        linePaint.setStrokeWidth(Math.max(1f, textSize / 16f));
        itemHeight = Math.round(textSize * 1.8f);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollByPixels(Math.round(-dy));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, Math.round(vy), 0, 0, -1000000, 1000000);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int steps = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                if (steps != 0) startScroll(-steps * itemHeight - scrollOffset);
                return true;
            }
        });
    }

    /** Sets the items shown; the current item is kept, clamped into the new range. */
    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        adapter = viewAdapter;
        scroller.forceFinished(true);
        scrollOffset = 0;
        int count = itemsCount();
        changeCurrent(count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1)));
        requestLayout();
        invalidate();
    }

    /** Index of the item in the middle, from 0. */
    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects item {@code index} (clamped to the adapter's range); ignored without items. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) return;
        scroller.forceFinished(true);
        scrollOffset = 0;
        changeCurrent(Math.max(0, Math.min(index, count - 1)));
        invalidate();
    }

    /** Adds a listener told of each change of the current item. */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        if (old == index) return;
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    /**
     * Moves the items by {@code dy} pixels (down is positive), stepping the current item; returns
     * false when an end of the list stopped all movement.
     */
    private boolean scrollByPixels(int dy) {
        int count = itemsCount();
        if (count == 0) return false;
        int before = currentItem * itemHeight - scrollOffset;
        int offset = scrollOffset + dy;
        int item = currentItem;
        while (offset > itemHeight / 2 && item > 0) {
            item--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && item < count - 1) {
            item++;
            offset += itemHeight;
        }
        if (item == 0 && offset > 0) offset = 0;
        if (item == count - 1 && offset < 0) offset = 0;
        scrollOffset = offset;
        changeCurrent(item);
        invalidate();
        return dy == 0 || item * itemHeight - offset != before;
    }

    private void startScroll(int dy) {
        scroller.forceFinished(true);
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, dy, 250);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            if (!scrollByPixels(y - lastScrollerY)) scroller.forceFinished(true);
            lastScrollerY = y;
            postInvalidate();
        } else if (scrollOffset != 0 && !pressed) {
            startScroll(-scrollOffset); // settle on the nearest item
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate(); // computeScroll then settles if nothing else moves the wheel
                break;
        }
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = textPaint.measureText("0000");
        int count = itemsCount();
        if (count > 0) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(adapter.getItemText(0))));
            widest = Math.max(widest,
                    textPaint.measureText(String.valueOf(adapter.getItemText(count - 1))));
        }
        int w = Math.round(widest) + itemHeight + getPaddingLeft() + getPaddingRight();
        int h = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(),
                centerY - half, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(),
                centerY + half, linePaint);
        int count = itemsCount();
        int reach = VISIBLE_ITEMS / 2 + 1;
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = Math.max(0, currentItem - reach); i <= Math.min(count - 1, currentItem + reach); i++) {
            float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (reach - 0.5f)));
            int alpha = Math.round(255 * (1f - 0.75f * distance));
            textPaint.setColor((alpha << 24) | 0x000000);
            textPaint.setTypeface(i == currentItem ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(adapter.getItemText(i)), centerX, y + baseline, textPaint);
        }
    }
}
