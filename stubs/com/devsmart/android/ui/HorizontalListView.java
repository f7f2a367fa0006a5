// Stand-in for the HorizontalListView widget: a small working AdapterView that lays out all of its adapter's
// views in one row, scrolls them horizontally (drag and fling), hands a tap on an item to the item click
// listener with the item's position, and rebuilds its row when the adapter's data changes.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private boolean dataChanged = false;
    private int maxScrollX = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        scroller = new Scroller(_context);
        gestureDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent _e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _distanceX, float _distanceY) {
                scrollToClamped(getScrollX() + (int) _distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent _e1, MotionEvent _e2, float _velocityX, float _velocityY) {
                scroller.fling(getScrollX(), 0, (int) -_velocityX, 0, 0, maxScrollX, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent _e) {
                Rect hit = new Rect();
                int x = (int) _e.getX() + getScrollX();
                int y = (int) _e.getY() + getScrollY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    if (hit.contains(x, y)) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter _adapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = _adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        removeAllViewsInLayout();
        scroller.forceFinished(true);
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the item at the position into view at the left edge, as far as the row allows.
     */
    @Override
    public void setSelection(int _position) {
        // In this stub setSelection scrolls the row; in the library widget it does nothing.
        if (_position >= 0 && _position < getChildCount()) {
            scrollToClamped(getChildAt(_position).getLeft() - getPaddingLeft());
        }
    }

    /**
     * Makes the children when the data changed and measures them; without an exact height the row is as
     * tall as its tallest child.
     */
    @Override
    protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
        if (dataChanged) {
            dataChanged = false;
            rebuildChildren();
        }
        int heightMode = MeasureSpec.getMode(_heightMeasureSpec);
        int available = Math.max(0, MeasureSpec.getSize(_heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int widthSpec = (lp.width >= 0) ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = (lp.height >= 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : (heightMode == MeasureSpec.UNSPECIFIED) ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(available,
                            (lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        int height = (heightMode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(_heightMeasureSpec)
                : tallest + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(_heightMeasureSpec));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), _widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean _changed, int _left, int _top, int _right, int _bottom) {
        super.onLayout(_changed, _left, _top, _right, _bottom);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        maxScrollX = Math.max(0, x + getPaddingRight() - (_right - _left));
        scrollToClamped(getScrollX());
    }

    /**
     * Makes one child per adapter item, handing the old child at the same position back as convertView.
     */
    private void rebuildChildren() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        // This stub makes and keeps a child for every adapter item, so a child's index is its
        // adapter position, which onSingleTapUp and setSelection rely on. The library widget adds
        // only the items that fit in view and reuses views as they scroll out.
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, (i < old.size()) ? old.get(i) : null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
    }

    private void scrollToClamped(int _x) {
        scrollTo(Math.max(0, Math.min(_x, maxScrollX)), 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrX());
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent _event) {
        boolean handled = super.dispatchTouchEvent(_event);
        return gestureDetector.onTouchEvent(_event) || handled;
    }
}
