/*
 * Binds a list of JSON strings, one per row, to hot-topic rows. Each string is parsed into a
 * DiscussBean on every bind, and its thumbnail, title, description, comment count and creation
 * time fill the row's views. A tap on the row's main layout passes the row index to the one
 * listener set by setOnListener. When no listener is set, taps do nothing.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.DiscussBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class HomeHotAdapter extends ListBaseAdapter<String> {

    public HomeHotAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_homehot;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final DiscussBean bean = JSON.parseObject(getDataList().get(position), DiscussBean.class);
        if (bean != null) {
            final ImageView iv = holder.getView(R.id.iv_icon);
            final TextView tv_title = holder.getView(R.id.tv_title);
            final TextView tv_content = holder.getView(R.id.tv_content);
            final TextView iv_num = holder.getView(R.id.iv_num);
            final TextView tv_time = holder.getView(R.id.tv_time);
            // The image is requested only when the thumb path is non-empty. The path is appended
            // to the server root. Without one the placeholder shows, also on a recycled row.
            if (AppUtil.isNoEmpty(bean.getThumb())) {
                ComUtil.displayRounded(iv, "http://api.appserver.example/" + bean.getThumb(), R.mipmap.default_2);
            } else {
                ComUtil.displayRounded(iv, "", R.mipmap.default_2);
            }
            tv_title.setText(bean.getTitle());
            tv_content.setText(bean.getDescription());
            // The count is turned into a string so that setText shows the number; the int overload
            // would read it as a string resource id.
            iv_num.setText(bean.getComment_count() + "");
            tv_time.setText(AppUtil.getDateTime(bean.getCreate_time(), "MM-dd    HH:mm"));
            // The listener field is read at tap time, so a listener set after binding still gets
            // taps. The position passed is the index the row had when it was bound.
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
