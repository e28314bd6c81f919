/*
 * Lists the credit entries of one date, using each row's position to choose its background so the
 * rows together form one card. Only the first row shows a header with the date, and the first,
 * middle and last rows each get their own background. A list with a single entry gets a one-row
 * card instead. dateStr must be set before binding, as GrowUpAdapter does.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.GrowUpSubBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.AppUtil;

public class GrowUpItemAdapter extends ListBaseAdapter<GrowUpSubBean> {
    private String dateStr;

    public GrowUpItemAdapter(Context context) {
        super(context);
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_growupitem;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        GrowUpSubBean growUpSubBean = getDataList().get(position);

        LinearLayout ll_main = (LinearLayout) holder.getView(R.id.ll_main);
        LinearLayout ll_top = (LinearLayout) holder.getView(R.id.ll_top);

        View v_line = holder.getView(R.id.v_line);
        TextView date = (TextView) holder.getView(R.id.tv_title_time);
        TextView tv_data = (TextView) holder.getView(R.id.tv_data);
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_score = (TextView) holder.getView(R.id.tv_score);

        tv_title.setText("" + growUpSubBean.getNote());
        tv_data.setText(AppUtil.getDateTime(growUpSubBean.getCreate_time(), "MM-dd HH:mm"));
        tv_score.setText("+" + growUpSubBean.getCredit());
        // For three entries, position 0 gets the top background, the header and the line; position
        // 1 gets the middle background with the line; position 2 gets the bottom background with
        // no line and no header.
        if (position == 0) {
            date.setText("" + dateStr);
            // A single entry takes this branch rather than the last-row one, so it keeps the
            // header and the line.
            if (getDataList().size() == 1) {
                ll_main.setBackgroundResource(R.mipmap.bg_2);
            } else {
                ll_main.setBackgroundResource(R.mipmap.f_28_ic_shang);
            }
            ll_top.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
        } else if (position == getDataList().size() - 1) {
            ll_main.setBackgroundResource(R.mipmap.f_28_ic_xia);
            ll_top.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        } else {
            ll_main.setBackgroundResource(R.mipmap.f_28_ic_zhong);
            ll_top.setVisibility(View.GONE);
            v_line.setVisibility(View.VISIBLE);
        }
    }
}
