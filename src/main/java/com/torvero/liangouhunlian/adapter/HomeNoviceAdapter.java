/*
 * Binds JSON strings to member rows, parsing each into a NoviceBean on every bind. A row shows the
 * nickname, a head photo from the server, a sex icon, and one line joining age, hometown and a
 * marital-status label chosen from the bean's code. A tap on the row's main layout reports the row
 * index to the listener, if one is set.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.NoviceBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class HomeNoviceAdapter extends ListBaseAdapter<String> {

    public HomeNoviceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_homenovice;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final NoviceBean bean = JSON.parseObject(getDataList().get(position), NoviceBean.class);
        if (bean != null) {
            final ImageView iv_head = holder.getView(R.id.iv_head);
            final TextView tv_name = holder.getView(R.id.tv_name);
            final ImageView iv_sex = holder.getView(R.id.iv_sex);
            final TextView tv_disc = holder.getView(R.id.tv_disc);
            // Codes 1 to 5 each map to a fixed label. Zero, a negative number or any other code
            // falls back to the last, default label.
            String marriage;
            if (bean.getMarriage() == 1) {
                marriage = "单身";
            } else if (bean.getMarriage() == 2) {
                marriage = "恋爱中";
            } else if (bean.getMarriage() == 3) {
                marriage = "已婚";
            } else if (bean.getMarriage() == 4) {
                marriage = "离婚";
            } else if (bean.getMarriage() == 5) {
                marriage = "丧偶";
            } else {
                marriage = "未设置";
            }
            // The age gets a fixed suffix, and the three parts are separated by three spaces each.
            tv_disc.setText(bean.getAge() + "岁   " + bean.getHometown() + "   " + marriage);
            tv_name.setText(bean.getNickname());
            ComUtil.displayHead(iv_head, "http://api.appserver.example/" + bean.getPhoto(),R.mipmap.default_3);

            // Visibility is reset first because a recycled row may have been made invisible by an
            // earlier bean with an unknown sex code. INVISIBLE rather than GONE keeps the icon's
            // space in the layout.
            iv_sex.setVisibility(View.VISIBLE);
            if (bean.getSex() == 1) {
                iv_sex.setImageResource(R.mipmap.ic_boy);
            } else if (bean.getSex() == 2) {
                iv_sex.setImageResource(R.mipmap.ic_girl);
            } else {
                iv_sex.setVisibility(View.INVISIBLE);
            }

            holder.getView(R.id.cl_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onItem(position);
                    }
                }
            });
        }
    }

    public interface onSwipeListener {
        void onItem(int position);
    }

    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

}
