package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served here): written from the app's callers.
 * Called when the user pulls the list down far enough, or on autoRefresh().
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
