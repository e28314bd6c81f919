/*
 * Binds JSON strings to activity rows, parsing each into an ActionBean on every bind. A row shows
 * a photo from the server and a fixed local background, both with rounded corners, along with the
 * category name, a joined/total count, the title and a price. Its button and overlay follow the
 * bean's status. Two views report taps, with the parsed bean, to one listener: the action view
 * only for status 2, and ll_back for any status. The last row gets wider margins than the rest.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.ActionBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class HomeNewAdapter extends ListBaseAdapter<String> {

    public HomeNewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_newaction;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final ActionBean bean = JSON.parseObject(getDataList().get(position), ActionBean.class);
        if (bean != null) {
            FrameLayout fl_main = holder.getView(R.id.fl_main);
            FrameLayout fl_back = holder.getView(R.id.fl_back);
            TextView tv_title_1 = holder.getView(R.id.tv_title_1);
            TextView tv_content_1 = holder.getView(R.id.tv_content_1);
            TextView tv_content_2 = holder.getView(R.id.tv_content_2);
            LinearLayout ll_btn = holder.getView(R.id.ll_btn);
            TextView tv_num = holder.getView(R.id.tv_num);
            TextView tv_price = holder.getView(R.id.tv_price);
            ImageView iv_back = holder.getView(R.id.iv_back);
            ImageView iv_back2 = holder.getView(R.id.iv_back2);

            // Only the last row gets extra margins: 20dp left, right and bottom, and 12dp top,
            // converted to pixels for the device density. The cast assumes fl_main is the item
            // root and carries RecyclerView.LayoutParams. Other rows, also a recycled last row,
            // keep the layout's margins, which have no bottom margin.
            if (position == getDataList().size() - 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) fl_main.getLayoutParams();
                layoutParams.setMargins(AppUtil.dip2px(mContext, 20), AppUtil.dip2px(mContext, 12), AppUtil.dip2px(mContext, 20), AppUtil.dip2px(mContext, 20));
                fl_main.setLayoutParams(layoutParams);
            } else {
                ((RecyclerView.LayoutParams) fl_main.getLayoutParams()).bottomMargin = 0;
            }

            // The photo path is appended to the server root with no emptiness check. bg_6 is the
            // placeholder and 20 is passed as the corner value.
            ComUtil.displayRounded(iv_back, "http://api.appserver.example/" + bean.getPhoto(), R.mipmap.bg_6, 20);
            // The local home_back image is loaded as a bitmap and cropped to fill the view. It
            // goes through a custom target so it can be wrapped in a rounded drawable before
            // display. dontAnimate keeps the drawable from being swapped in with a fade.
            Glide.with(iv_back2.getContext()).load(R.mipmap.home_back).asBitmap().dontAnimate().centerCrop().into(new BitmapImageViewTarget(iv_back2) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(iv_back2.getContext().getResources(), resource);
                    // setCornerRadius takes pixels, not dp, so on denser screens the corners look
                    // smaller relative to the view.
                    circularBitmapDrawable.setCornerRadius(20);
                    iv_back2.setImageDrawable(circularBitmapDrawable);
                }
            });

            tv_title_1.setText(bean.getCat_name());
            // Shows joined users over the total, e.g. join_user 3 and count 10 give "3/10".
            tv_num.setText(bean.getJoin_user() + "/" + bean.getCount());
            tv_content_1.setText(bean.getTitle());
            // The escape is the yen sign, so a price of 99 shows as ¥99.
            tv_price.setText("\u00a5" + bean.getPrice());

            // Statuses 0 and 1 only swap the button background and hide the overlay. Any other
            // status shows the overlay and repeats the title in tv_content_2, over the layout's
            // button background rather than a recycled row's.
            if (bean.getStatus() == 0) {
                ll_btn.setBackgroundResource(R.mipmap.ic_3);
                fl_back.setVisibility(View.GONE);
            } else if (bean.getStatus() == 1) {
                ll_btn.setBackgroundResource(R.mipmap.ic_4);
                fl_back.setVisibility(View.GONE);
            } else {
                ll_btn.setBackgroundResource(R.mipmap.ic_3);
                tv_content_2.setText(bean.getTitle());
                fl_back.setVisibility(View.VISIBLE);
            }
            // A tap on the action view reaches the listener only when status is 2, and is ignored
            // for 0, 1 and any other value. The status is read from the bean captured at this
            // bind.
            holder.getView(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null && bean.getStatus() == 2) {
                        mOnSwipeListener.onItem(position, bean);
                    }
                }
            });
            // A tap on ll_back is forwarded without any status check.
            holder.getView(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onItem(position, bean);
                    }
                }
            });
        }
    }

    /**
     * The bean is passed along with the index so the caller gets the parsed values without parsing
     * the row's JSON again.
     */
    public interface onSwipeListener {
        void onItem(int position, ActionBean bean);
    }

    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

}
