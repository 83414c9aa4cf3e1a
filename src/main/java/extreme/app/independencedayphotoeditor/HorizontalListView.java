/*
 * Horizontal adapter view that creates and positions only the visible children, placed by a single
 * pixel offset, scrollOffset. A GestureDetector turns drags into direct changes of that offset and
 * flings into a Scroller animation. Either way requestLayout leads to onLayout, which clamps the
 * offset, reuses children still in range and asks the adapter for the rest. While a fling runs,
 * onLayout posts a runnable that requests another layout, so the animation advances pass by pass
 * until the Scroller finishes.
 */
package extreme.app.independencedayphotoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of square items, each as tall as the list, that scrolls sideways under a drag or a fling.
 * Only the items that fit are asked from the adapter; a tap on one goes to the item-click
 * listener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the strip is scrolled to the left. The gesture handlers may push it out of range, and
     * onLayout clamps it to 0..maxOffset.
     */
    private int scrollOffset = 0;
    /**
     * Adapter position of child 0. Both onLayout and the tap handler map child index i to position
     * firstPosition + i.
     */
    private int firstPosition = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Clearing the offset and the children means onLayout finds nothing to reuse from the old
        // adapter.
        scrollOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Total strip width minus the visible width. For example, 10 items of 180 px in a 1080 px view
     * give 720, and the result is 0 when all items fit. It needs a non-null adapter.
     */
    private int maxOffset() {
        return Math.max(0, adapter.getCount() * getHeight() - getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int size = getHeight();
        if (adapter == null || size == 0) {
            return;
        }
        // During a fling the Scroller supplies the next offset. computeScrollOffset also advances
        // the animation to the current time.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        // Worked example with size 180, offset 540 and width 1080: first = 3 and last = min(count
        // - 1, 1619 / 180 = 8), so items 3 to 8 cover pixels 540 to 1619.
        int first = scrollOffset / size;
        int last = Math.min(adapter.getCount() - 1, (scrollOffset + getWidth() - 1) / size);
        // Items still in sight are kept; the others are let go and the new ones asked for.
        View[] kept = new View[Math.max(0, last - first + 1)];
        for (int i = 0; i < getChildCount(); i++) {
            int position = firstPosition + i;
            if (position >= first && position <= last) {
                kept[position - first] = getChildAt(i);
            }
        }
        // Re-adding from scratch keeps child order equal to position order, which the
        // firstPosition + i mapping relies on.
        removeAllViewsInLayout();
        for (int position = first; position <= last; position++) {
            View child = kept[position - first];
            if (child == null) {
                child = adapter.getView(position, null, this);
            }
            // Each child is forced to an exact size-by-size square, whatever layout it would ask
            // for itself.
            addViewInLayout(child, -1, new LayoutParams(size, size), true);
            child.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            // The left edge comes from the global offset, so the first child can start left of 0
            // and be partly clipped.
            int childLeft = position * size - scrollOffset;
            child.layout(childLeft, 0, childLeft + size, size);
        }
        firstPosition = first;
        if (!scroller.isFinished()) {
            // Posting defers the next layout to the message queue, so each pass moves the fling
            // one step further.
            post(new FlingRunnable());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The AdapterView's own handling is used only when the detector does not consume the
        // event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    class FlingRunnable implements Runnable {
        @Override
        public void run() {
            requestLayout();
        }
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling, so the finger takes over from the offset of the
            // last layout.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which advances the strip.
            // Overshoot is clamped in onLayout.
            scrollOffset += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward swipe has negative velocity but must raise
            // the offset. The range 0..maxOffset keeps the fling's end inside the strip.
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only x is compared, since every child fills the full height of the view.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    int position = firstPosition + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
