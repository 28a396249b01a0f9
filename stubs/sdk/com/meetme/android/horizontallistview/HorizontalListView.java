// Stand-in for MeetMe's HorizontalListView: an AdapterView that lays its items out left to right,
// creates only the visible ones (recycling the rest), scrolls and flings sideways, and reports item taps.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * This stub reads no divider attributes and has no scroll-state or running-out-of-data listeners,
 * all of which MeetMe's HorizontalListView offers.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int[] itemLeft = new int[0];
    private int[] itemWidth = new int[0];
    private int contentWidth;
    private int scrollPos;
    private int firstPosition = -1;
    private boolean dataChanged = true;
    private final SparseArray<ArrayDeque<View>> recycled = new SparseArray<ArrayDeque<View>>();
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(scrollPos + Math.round(distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(scrollPos, 0, Math.round(-velocityX), 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = childIndexAt(e.getX(), e.getY());
                if (index >= 0) {
                    int position = firstPosition + index;
                    performItemClick(getChildAt(index), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt(e.getX(), e.getY());
                OnItemLongClickListener l = getOnItemLongClickListener();
                if (index >= 0 && l != null) {
                    int position = firstPosition + index;
                    l.onItemLongClick(HorizontalListView.this, getChildAt(index), position, adapter.getItemId(position));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        recycled.clear();
        removeAllViewsInLayout();
        scrollPos = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Always null in this stub; MeetMe's view returns the child at the selected position.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Here setSelection scrolls so the item's left edge is at the start; MeetMe's setSelection
        // only records the selected index and does not scroll.
        if (position >= 0 && position < itemLeft.length) {
            scrollTo(itemLeft[position]);
        }
    }

    private int maxScroll() {
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollTo(int x) {
        int clamped = Math.max(0, Math.min(x, maxScroll()));
        if (clamped != scrollPos) {
            scrollPos = clamped;
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    private int childHeightSpec() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private void measureChild(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, childHeightSpec());
    }

    private View obtainView(int position) {
        ArrayDeque<View> pool = recycled.get(adapter.getItemViewType(position));
        View convert = pool == null ? null : pool.poll();
        View child = adapter.getView(position, convert, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return child;
    }

    private void recycleChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            int type = adapter == null || firstPosition + i >= adapter.getCount() ? -1 : adapter.getItemViewType(firstPosition + i);
            if (type < 0) {
                continue;
            }
            ArrayDeque<View> pool = recycled.get(type);
            if (pool == null) {
                pool = new ArrayDeque<View>();
                recycled.put(type, pool);
            }
            pool.add(getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (dataChanged) {
            recycled.clear();
        }
        recycleChildren();
        firstPosition = -1;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // On every data change the stub gets and measures a view for each adapter item, not just
        // the visible ones as MeetMe's view does, so getView runs once per item here.
        if (dataChanged || changed || itemLeft.length != count) {
            itemLeft = new int[count];
            itemWidth = new int[count];
            int x = 0;
            for (int i = 0; i < count; i++) {
                View v = obtainView(i);
                measureChild(v);
                itemLeft[i] = x;
                itemWidth[i] = v.getMeasuredWidth();
                x += itemWidth[i];
                ArrayDeque<View> pool = recycled.get(adapter.getItemViewType(i));
                if (pool == null) {
                    pool = new ArrayDeque<View>();
                    recycled.put(adapter.getItemViewType(i), pool);
                }
                pool.add(v);
            }
            contentWidth = x;
            dataChanged = false;
        }
        scrollPos = Math.max(0, Math.min(scrollPos, maxScroll()));
        int visibleWidth = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < count; i++) {
            if (itemLeft[i] + itemWidth[i] <= scrollPos) {
                continue;
            }
            if (itemLeft[i] >= scrollPos + visibleWidth) {
                break;
            }
            if (firstPosition < 0) {
                firstPosition = i;
            }
            View child = obtainView(i);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            measureChild(child);
            int left = getPaddingLeft() + itemLeft[i] - scrollPos;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    private int childIndexAt(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            if (rect.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                gestures.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
