/*
 * Binds JSON strings into a row of icon buttons. Each item is parsed into a JSONObject, and its
 * "icon" path, appended to a fixed base address, is loaded into the image view. A tap on the item
 * frame reports its position to one optional listener, and the listener is null-checked at click
 * time. Strings are parsed again on every bind, and nothing parsed is kept between binds.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class TopicBtnAdapter extends ListBaseAdapter<String> {

    private onSwipeListener mOnSwipeListener;

    public TopicBtnAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_topicbtn;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        // Parsed again each time the row is bound, with no cache.
        final JSONObject jsonObject = JSON.parseObject(getDataList().get(position));

        final FrameLayout fl_main = (FrameLayout) holder.getView(R.id.fl_main);
        // The cast requires fl_main to sit inside a LinearLayout. The params are changed in place
        // and then set back, so the new gravity and margins take effect.
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) fl_main.getLayoutParams();
        l.gravity = Gravity.CENTER;
        // First, last and middle items all get 9dp left and right margins, converted to pixels by
        // dip2px, and no top or bottom margin.
        if(position == 0){
            l.setMargins(AppUtil.dip2px(mContext, 9), 0, AppUtil.dip2px(mContext, 9), 0);
        }else if(position == getDataList().size() - 1){
            l.setMargins(AppUtil.dip2px(mContext, 9), 0, AppUtil.dip2px(mContext, 9), 0);
        }else{
            l.setMargins(AppUtil.dip2px(mContext, 9), 0, AppUtil.dip2px(mContext, 9), 0);
        }
        fl_main.setLayoutParams(l);
        fl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onItem(position);
                }
            }
        });

        ImageView iv_icon = (ImageView)holder.getView(R.id.iv_icon);

        ComUtil.displayHead(iv_icon, "http://api.datingapp.example/" + jsonObject.getString("icon"),R.mipmap.d_16_btn_1);
        TextView view = (TextView)holder.getView(R.id.tv_title);
    }

    /**
     * Replaces any earlier listener. Rows already bound use the new one, because handlers read the
     * field when clicked.
     */
    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

    public interface onSwipeListener {
        void onItem(int pos);
    }

}
