package com.github.jdsjlzx.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for LRecyclerView's CommonHeader (not served here), written from the app's callers:
 * a view that inflates the given layout into itself, used as a list header.
 */
public class CommonHeader extends RelativeLayout {

    public CommonHeader(Context context, int layoutRes) {
        super(context);
        inflate(context, layoutRes, this);
    }
}
