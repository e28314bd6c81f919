/*
 * Binds JSON strings to a grid of icon buttons. Each string is parsed into a JSONObject whose icon
 * and title keys fill the cell, and each cell's width is set from the screen width. A tap on a
 * cell reports its index to the listener set through setOnListener.
 */
package com.torvero.liangouhunlian.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class LoreBtnAdapter extends ListBaseAdapter<String> {

    public LoreBtnAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_lorebtn;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        JSONObject jsonObject = JSON.parseObject(getDataList().get(position));

        // each button takes a quarter of the screen width
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout cl_main = holder.getView(R.id.cl_main);
        // New params with no margins are built on every bind and replace whatever the layout had.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(width / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER;
        cl_main.setLayoutParams(l);
        cl_main.setGravity(Gravity.CENTER_HORIZONTAL);

        cl_main.setOnClickListener(v -> {
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onItem(position);
            }
        });

        // The icon path is appended to the server root, and d_1btn_1 is the placeholder.
        ComUtil.displayHead((ImageView) holder.getView(R.id.iv_icon), "http://api.appserver.example/" + jsonObject.getString("icon"), R.mipmap.d_1btn_1);
        final TextView tv_name = holder.getView(R.id.tv_name);
        tv_name.setText(jsonObject.getString("title"));
    }

    public interface onSwipeListener {
        void onItem(int position);
    }

    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

}
