/*
 * Shows credit history grouped by date: each outer row holds a nested RecyclerView, and a
 * GrowUpItemAdapter lists that date's entries in it.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.GrowUpBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;

/**
 *@describe 成长
 */

public class GrowUpAdapter extends ListBaseAdapter<GrowUpBean> {

    public GrowUpAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_growup;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        RecyclerView r_list = (RecyclerView) holder.getView(R.id.r_list);

        GrowUpBean bean = getDataList().get(position);
        if (bean.list != null) {

            // The inner adapter lives on the bean, so binding the same item again reuses it
            // instead of creating a new one on each scroll.
            if (bean.adapter == null) {
                bean.adapter = new GrowUpItemAdapter(mContext);
            }
            // The date is set before the data list so the first inner row can show it as its
            // header.
            bean.adapter.setDateStr(bean.datatime);
            r_list.setLayoutManager(new LinearLayoutManager(mContext));
            r_list.setAdapter(bean.adapter);
            bean.adapter.setDataList(bean.list);
        }
    }
}
