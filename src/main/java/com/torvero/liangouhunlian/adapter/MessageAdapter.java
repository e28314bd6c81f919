/*
 * Binds JSON strings to message rows, each inside a swipe menu layout, and one type field chosen
 * for all rows decides what a row shows. Type 2 shows a reply notice with the sender's photo and
 * nickname. Type 3 shows a system notice with a fixed name, no photo and the is_read badge. Any
 * other type, including the default 0, shows a friend request. Taps on the delete view and on the
 * row report the index through onDelItem and onItem. setType should be called before binding,
 * since rows bound earlier keep their old content until rebound.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class MessageAdapter extends ListBaseAdapter<String> {
    /**
     * Stays false unless the two-argument constructor sets it, so rows from the one-argument
     * constructor cannot be swiped open.
     */
    private boolean swipeEnable = false;
    private int type;

    public MessageAdapter(Context context) {
        super(context);
    }

    /**
     * swipeEnable only decides whether swiping is enabled. The menu is always set to open by a
     * left swipe.
     */
    public MessageAdapter(Context context, boolean swipeEnable) {
        super(context);
        this.swipeEnable = swipeEnable;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_message;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        ((SwipeMenuLayout) holder.itemView).setIos(true).setLeftSwipe(true).setSwipeEnable(swipeEnable);
        JSONObject json = JSON.parseObject(getDataList().get(position));
        ImageView iv_head = holder.getView(R.id.iv_head);
        final TextView tv_name = holder.getView(R.id.tv_name);
        final TextView tv_hint = holder.getView(R.id.tv_hint);
        final TextView tv_time = holder.getView(R.id.tv_time);
        final TextView is_read = holder.getView(R.id.is_read);

        if (type == 2) {
            tv_hint.setText("回复了你的评论");
            ComUtil.displayHead(iv_head, "http://api.appserver.example/" + json.getString("user_photo"), R.mipmap.default_3);
            tv_name.setText(json.getString("user_nickname"));
        } else if (type == 3) {
            ComUtil.displayHead(iv_head, "", R.mipmap.default_5);
            tv_name.setText("良偶");
            tv_hint.setText(json.getString("title"));
            // getIntValue gives 0 when status is missing, so a missing status hides the badge like
            // any value other than 1.
            if (json.getIntValue("status") == 1) {
                is_read.setVisibility(View.VISIBLE);
            } else {
                is_read.setVisibility(View.GONE);
            }
        } else {
            tv_hint.setText("申请加你为好友");
            ComUtil.displayHead(iv_head, "http://api.appserver.example/" + json.getString("user_photo"), R.mipmap.f_45_ic_3);
            tv_name.setText(json.getString("user_nickname"));
        }

        // date_time is shown as the server sent it, with no formatting.
        tv_time.setText(json.getString("date_time"));

        // Each bind replaces both listeners, so a recycled row reports its new position.
        holder.getView(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onDelItem(position);
                }
            }
        });

        holder.getView(R.id.cl_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onItem(position);
                }
            }
        });
    }

    public interface onSwipeListener {
        void onDelItem(int position);

        void onItem(int position);
    }

    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

}
