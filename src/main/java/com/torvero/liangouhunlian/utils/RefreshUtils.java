package com.torvero.liangouhunlian.utils;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

/**
 * The common set-up of every list's pull-to-refresh layout: the text header and footer, with both
 * refresh and load-more on. Screens add their own listeners afterwards.
 */
public class RefreshUtils {

    public static void initRefresh(RefreshLayout refreshLayout, Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
    }
}
