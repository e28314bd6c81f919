package com.torvero.liangouhunlian.view.mzbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills the view of one banner page.
 */
public interface MZViewHolder<T> {

    /**
     * Creates the page's view.
     */
    View createView(Context context);

    /**
     * Shows the item at position on the view made by createView.
     */
    void onBind(Context context, int position, T data);
}
