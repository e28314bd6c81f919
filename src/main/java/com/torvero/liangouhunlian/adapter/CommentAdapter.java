/*
 * Renders each reply of a comment as one line of styled text in a recycled list, taking items from
 * the base adapter's data list. When the reply has a target nickname, the text reads author,
 * separator, target, colon, content, and both nicknames get a colored span; otherwise it reads
 * author, colon, content. Taps and long presses on the text are forwarded by position to the
 * single listener set through setOnListener.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.CommentBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.utils.AppUtil;

public class CommentAdapter extends ListBaseAdapter<CommentBean.ReplysBean> {
    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_reply;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        CommentBean.ReplysBean bean = getDataList().get(position);

        TextView tv_content = (TextView) holder.getView(R.id.tv_content);
        String name_1 = bean.getUser_nickname();
        String name_2 = bean.getReply_nickname();
        SpannableStringBuilder spannable;
        // The +2 offset skips the two-character separator after the author name; for author "Ann"
        // and target "Bo" the target span covers indices 5 to 7.
        if (AppUtil.isNoEmpty(name_2)) {
            String content = name_1  + "回复" +name_2 + "："+ bean.getContent();
            spannable = new SpannableStringBuilder(content);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#007CFC"));
            spannable.setSpan(span, name_1.length()+2, name_1.length()+2 + name_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            String content = name_1 + "："+ bean.getContent();
            spannable = new SpannableStringBuilder(content);
        }
        // Attaching a span object that is already on the text moves it rather than copying it, so
        // reusing the earlier span would take the color off the target name.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#007CFC"));//需要实例化一个新的
        spannable.setSpan(span, 0, name_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(spannable);

        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onItem(position);
                }
            }
        });
        tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onLongClick(position);
                }
                // Returning true consumes the long press even when no listener is set, so no tap
                // follows it.
                return true;
            }
        });
    }

    private onSwipeListener mOnSwipeListener;

    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

    public interface onSwipeListener {
        void onItem(int position);

        void onLongClick(int position);
    }

}
