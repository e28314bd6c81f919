/*
 * Reuses the recommendation row layout but binds nothing, so each row shows only the layout's
 * default content and has no tap handling.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;

public class LoreAdapter extends ListBaseAdapter<String> {

    public LoreAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_recommend;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

    }
}
