package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for SwipeDelMenuLayout's SwipeMenuLayout (not served here), written from the app's
 * callers. A list row: the first child is the content, the other children are the menu, laid out
 * beside it off the row. Swiping the row sideways (left when leftSwipe, else right) shows the
 * menu; releasing past half the menu keeps it open, otherwise it closes. A tap on the content of
 * an open row closes it. In iOS style only one row is open at a time: a touch on another row
 * just closes the open one.
 */
public class SwipeMenuLayout extends ViewGroup {

    /** The row whose menu is open, if any. */
    private static SwipeMenuLayout openView;

    private boolean ios = true;
    private boolean leftSwipe = true;
    private boolean swipeEnable = true;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /** Set when a touch only closed another row; the rest of that gesture is swallowed. */
    private boolean blocked;
    private int menuWidth;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        return this;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /** Closes the menu at once. */
    public void quickClose() {
        scrollTo(0, 0);
        if (openView == this) {
            openView = null;
        }
    }

    private void open() {
        scrollTo(leftSwipe ? menuWidth : -menuWidth, 0);
        openView = this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams contentLp = (MarginLayoutParams) content.getLayoutParams();
        int width = content.getMeasuredWidth() + contentLp.leftMargin + contentLp.rightMargin
                + getPaddingLeft() + getPaddingRight();
        int height = content.getMeasuredHeight() + contentLp.topMargin + contentLp.bottomMargin
                + getPaddingTop() + getPaddingBottom();
        // The menu items are as tall as the content.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY);
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
            menu.measure(widthSpec, menuHeightSpec);
            menuWidth += menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        MarginLayoutParams contentLp = (MarginLayoutParams) content.getLayoutParams();
        int left = getPaddingLeft() + contentLp.leftMargin;
        int top = getPaddingTop() + contentLp.topMargin;
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        int right = left + content.getMeasuredWidth() + contentLp.rightMargin;
        int start = left - contentLp.leftMargin;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            int w = menu.getMeasuredWidth();
            if (leftSwipe) {
                int menuLeft = right + lp.leftMargin;
                menu.layout(menuLeft, top, menuLeft + w, top + menu.getMeasuredHeight());
                right = menuLeft + w + lp.rightMargin;
            } else {
                int menuRight = start - lp.rightMargin;
                menu.layout(menuRight - w, top, menuRight, top + menu.getMeasuredHeight());
                start = menuRight - w - lp.leftMargin;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            blocked = false;
            if (ios && openView != null && openView != this) {
                openView.quickClose();
                blocked = true;
            }
        }
        if (blocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean onContent(float x) {
        int scroll = getScrollX();
        // x is in this view's coordinates; the content shows where the menu does not.
        return scroll > 0 ? x < getWidth() - scroll : x > -scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                // A touch on the content of an open row belongs to the row: it closes it.
                return getScrollX() != 0 && onContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    int scroll = getScrollX() + (int) (lastX - ev.getX());
                    lastX = ev.getX();
                    if (leftSwipe) {
                        scroll = Math.max(0, Math.min(menuWidth, scroll));
                    } else {
                        scroll = Math.max(-menuWidth, Math.min(0, scroll));
                    }
                    scrollTo(scroll, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && Math.abs(getScrollX()) > menuWidth / 2) {
                    open();
                } else {
                    quickClose();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row comes back closed.
        quickClose();
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
