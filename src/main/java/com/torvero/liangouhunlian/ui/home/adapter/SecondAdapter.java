/*
 * Lists FriendsBean rows with the adapter_recommend layout, loading a rounded image into each
 * row's icon and wiring a praise area. Praise taps are passed by position to an optional
 * onSwipeListener that the host registers through setOnListener.
 */
package com.torvero.liangouhunlian.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class SecondAdapter extends ListBaseAdapter<FriendsBean> {
    public SecondAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_recommend;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        ImageView iv_icon = holder.getView(R.id.iv_icon);
        ComUtil.displayRounded(iv_icon, "");
        ImageView iv_praise = holder.getView(R.id.iv_praise);
        TextView tv_praise = holder.getView(R.id.tv_praise);
        //点赞
        holder.getView(R.id.ll_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener is set, praise taps are ignored.
                if (mOnSwipeListener != null)
                    mOnSwipeListener.onPraise(position);
            }
        });
    }


    /**
     * Single listener shared by every row, replaced by each setOnListener call.
     */
    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

    public interface onSwipeListener {
        void onPraise(int position);
    }
}
