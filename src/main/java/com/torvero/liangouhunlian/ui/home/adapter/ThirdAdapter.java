/*
 * Supplies a FriendsBean list adapter that inflates adapter_homehot for every row and binds no
 * item data to it.
 */
package com.torvero.liangouhunlian.ui.home.adapter;

import android.content.Context;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;

public class ThirdAdapter extends ListBaseAdapter<FriendsBean> {
    public ThirdAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_homehot;
    }

    /**
     * Left empty, so each row shows only what the layout itself defines; per-item data would be
     * set here.
     */
    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

    }
}
