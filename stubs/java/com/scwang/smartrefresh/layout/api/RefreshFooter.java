package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served here): a view shown below the list while it
 * loads more, or when there is no more data.
 */
public interface RefreshFooter {
    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Returns true when the footer shows the "no more data" text. */
    boolean setNoMoreData(boolean noMoreData);
}
