/*
 * Binds JSON strings to recommendation rows, parsing each into a RecommendBean on every bind. A
 * row shows a rounded thumbnail, title, description, up to four tags, price, creation time, like
 * count, and a like icon chosen by whether the user has liked it. Two tap targets report to one
 * listener: the like area calls onPraise and the main layout calls onItem, both with the row
 * index. initTag spreads the comma-separated tag string over four fixed views.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.RecommendBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class HomeRecommendAdapter extends ListBaseAdapter<String> {

    private boolean check;

    public HomeRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_recommend;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final RecommendBean bean = JSON.parseObject(getDataList().get(position), RecommendBean.class);
        if (bean != null) {
            final ImageView iv = holder.getView(R.id.iv_icon);
            final TextView tv_title = holder.getView(R.id.tv_title);
            final TextView tv_content = holder.getView(R.id.tv_content);
            final TextView tv_tag_1 = holder.getView(R.id.tv_tag_1);
            final TextView tv_tag_2 = holder.getView(R.id.tv_tag_2);
            final TextView tv_tag_3 = holder.getView(R.id.tv_tag_3);
            final TextView tv_tag_4 = holder.getView(R.id.tv_tag_4);
            final TextView tv_price = holder.getView(R.id.tv_price);
            final TextView tv_time = holder.getView(R.id.tv_time);
            final ImageView iv_praise = holder.getView(R.id.iv_praise);
            final TextView tv_praise = holder.getView(R.id.tv_praise);

            // Unlike the hot list, no placeholder resource is passed, and the thumb path is
            // appended without an emptiness check.
            ComUtil.displayRounded(iv, "http://api.appserver.example/" + bean.getThumb());
            tv_title.setText(bean.getTitle());
            tv_content.setText(bean.getDescription());
            // The tag string is split on commas, e.g. "a,b,c" gives three tags. String.split drops
            // trailing empty pieces but keeps inner ones, so "a,,b" also gives three, with the
            // middle one empty.
            if (AppUtil.isNoEmpty(bean.getTag())) {
                String[] tag = bean.getTag().split(",");
                initTag(tag, tv_tag_1, tv_tag_2, tv_tag_3, tv_tag_4);
            }
            // The price gets a full-width currency sign in front, e.g. 99 shows as ￥99.
            tv_price.setText("￥" + bean.getPrice());
            tv_time.setText(AppUtil.getDateTime(bean.getCreate_time(), "MM-dd    HH:mm"));
            // Joining with an empty string gives the count as text; passing the int itself would
            // be read as a string resource id.
            tv_praise.setText(bean.getLike_count() + "");

            // is_like 0 shows the normal icon. Any other value, not just 1, shows the pressed one.
            if (bean.getIs_like() == 0) {
                iv_praise.setImageResource(R.mipmap.c_1_1_normal);
            } else {
                iv_praise.setImageResource(R.mipmap.c_1_1_pressed);
            }

            // The adapter changes neither the icon nor the count on a tap. They change only when
            // the row is bound again from its JSON string.
            holder.getView(R.id.ll_praise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onPraise(position);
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
    }

    /**
     * onItem is for a tap on the row and onPraise for a tap on the like area. Both get the
     * position the row had when it was bound.
     */
    public interface onSwipeListener {
        void onItem(int position);

        void onPraise(int position);
    }

    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

    /**
     * Fills up to four tag views in order, shows them and hides the unused ones with GONE. One to
     * four tags fill that many views. Zero tags, e.g. from a string of only commas, or more than
     * four tags hide all four views.
     */
    private void initTag(String[] tag, TextView tv_tag_1, TextView tv_tag_2, TextView tv_tag_3, TextView tv_tag_4) {
        // A recycled row may come with views an earlier row hid.
        tv_tag_1.setVisibility(View.VISIBLE);
        tv_tag_2.setVisibility(View.VISIBLE);
        tv_tag_3.setVisibility(View.VISIBLE);
        tv_tag_4.setVisibility(View.VISIBLE);
        // Each case sets text only for the views it keeps. The views it hides keep whatever text
        // an earlier row gave them.
        switch (tag.length) {
            case 1:
                tv_tag_1.setText(tag[0]);
                tv_tag_2.setVisibility(View.GONE);
                tv_tag_3.setVisibility(View.GONE);
                tv_tag_4.setVisibility(View.GONE);
                break;
            case 2:
                tv_tag_1.setText(tag[0]);
                tv_tag_2.setText(tag[1]);
                tv_tag_3.setVisibility(View.GONE);
                tv_tag_4.setVisibility(View.GONE);
                break;
            case 3:
                tv_tag_1.setText(tag[0]);
                tv_tag_2.setText(tag[1]);
                tv_tag_3.setText(tag[2]);
                tv_tag_4.setVisibility(View.GONE);
                break;
            case 4:
                tv_tag_1.setText(tag[0]);
                tv_tag_2.setText(tag[1]);
                tv_tag_3.setText(tag[2]);
                tv_tag_4.setText(tag[3]);
                break;
            default:
                tv_tag_1.setVisibility(View.GONE);
                tv_tag_2.setVisibility(View.GONE);
                tv_tag_3.setVisibility(View.GONE);
                tv_tag_4.setVisibility(View.GONE);
                break;
        }
    }
}
