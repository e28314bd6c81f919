/*
 * A reduced imitation of the library's refresh layout. The content never moves with the finger and
 * nothing animates. A pull only shows or hides the header or footer and changes their text. The
 * library instead slides the content, with its header or footer, along with the drag.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served here), written
 * from the app's callers, not from the library's source.
 *
 * A layout around one content view (the list, given as the only child in XML). Pulling the
 * content down while it is at its top calls onRefresh; scrolling it to its end, or pulling it up
 * there, calls onLoadMore. The finish and no-more-data calls end those states. The optional
 * header sits above the content and the footer below it; each is shown while its state lasts.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    /** Set once setEnableLoadMore was called; then a load-more listener no longer turns it on. */
    private boolean manualLoadMore = false;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;

    private final int touchSlop;
    /** How far a pull must go before releasing it starts a refresh or a load. */
    private final int triggerDistance;
    private float downY;
    /** 1 while the content is pulled down, -1 while pulled up, 0 otherwise. */
    private int dragging;

    private final Runnable finishLoadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            finishLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60dp threshold is used in both directions, where the library derives its trigger
        // distance from the header and footer heights.
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContent(getChildAt(0));
        }
    }

    private void setContent(View view) {
        content = view;
        // The content takes the height the header and footer leave.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        view.setLayoutParams(lp);
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        checkReachedEnd();
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT >= 23) {
            view.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY) {
                        checkReachedEnd();
                    }
                }
            });
        }
    }

    private void checkReachedEnd() {
        if (content != null && !content.canScrollVertically(1)) {
            autoLoadMore();
        }
    }

    private boolean canRefresh() {
        return enableRefresh && !refreshing && !loading;
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData && !refreshing && !loading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPulled(ev.getY() - downY);
        }
        return false;
    }

    private boolean startDragIfPulled(float dy) {
        if (content == null) {
            return false;
        }
        if (dy > touchSlop && canRefresh() && !content.canScrollVertically(-1)) {
            dragging = 1;
        } else if (dy < -touchSlop && canLoadMore() && !content.canScrollVertically(1)) {
            dragging = -1;
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (dragging == 0 && !startDragIfPulled(dy)) {
                    return true;
                }
                if (dragging > 0) {
                    setState(dy >= triggerDistance ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    setState(-dy >= triggerDistance ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                if (state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    autoRefresh();
                } else if (state == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    autoLoadMore();
                } else if (!refreshing && !loading) {
                    setState(RefreshState.None);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        if (header != null) {
            boolean shown = newState == RefreshState.PullDownToRefresh
                    || newState == RefreshState.ReleaseToRefresh || newState == RefreshState.Refreshing;
            header.getView().setVisibility(shown ? VISIBLE : GONE);
            if (oldState != newState) {
                header.onStateChanged(this, oldState, newState);
            }
        }
        if (footer != null) {
            if (oldState != newState) {
                footer.onStateChanged(this, oldState, newState);
            }
            updateFooterVisibility();
        }
    }

    private void updateFooterVisibility() {
        boolean shown = noMoreData || state == RefreshState.PullUpToLoad
                || state == RefreshState.ReleaseToLoad || state == RefreshState.Loading;
        footer.getView().setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        addView(newHeader.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(state);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        addView(newFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        newFooter.setNoMoreData(noMoreData);
        setState(state);
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // A load-more listener turns loading on, unless the app set it on or off itself.
        if (!manualLoadMore) {
            enableLoadMore = listener != null;
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!canRefresh()) {
            return false;
        }
        refreshing = true;
        setState(RefreshState.Refreshing);
        // Here the listener runs synchronously inside autoRefresh. In the library it runs once the
        // header's opening animation has reached the refreshing state.
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!canLoadMore()) {
            return false;
        }
        loading = true;
        setState(RefreshState.Loading);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    /** A finished refresh turns loading more back on, as the library does after a successful refresh. */
    @Override
    public RefreshLayout finishRefresh() {
        // This ends the refresh at once, where the library's no-argument finish waits a short
        // moment so its closing animation can run.
        refreshing = false;
        if (!loading) {
            setState(RefreshState.None);
        }
        return setNoMoreData(false);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        removeCallbacks(finishLoadMoreRunnable);
        // This also ends at once, with none of the library's closing animation.
        loading = false;
        if (!refreshing) {
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        removeCallbacks(finishLoadMoreRunnable);
        postDelayed(finishLoadMoreRunnable, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) {
            footer.setNoMoreData(noMore);
            updateFooterVisibility();
        }
        return this;
    }
}
