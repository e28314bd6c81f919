package com.torvero.liangouhunlian.adapter;

import android.content.Context;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.ui.home.adapter.FriendsBean;

/**
 * Circle post list held by CircleFragment beside its real adapter; the fragment only makes and
 * clears it and never shows it, so rows bind nothing.
 */
public class TestAdapter extends ListBaseAdapter<FriendsBean> {

    public TestAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_friends;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
    }
}
