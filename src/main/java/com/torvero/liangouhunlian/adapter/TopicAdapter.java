/*
 * Binds CommentBean items into comment rows that show the avatar, nickname, text, formatted time,
 * like and reply counts, and a nested list of replies. Each bean keeps its own CommentAdapter,
 * created on the first bind and reused afterwards, so the nested adapter follows the bean rather
 * than the view holder. Taps on the message and praise areas, and taps or long presses on replies,
 * go to one optional listener together with the outer position. Avatar taps open the user's home
 * page directly, with no listener involved.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.CommentBean;
import com.torvero.liangouhunlian.common.ListBaseAdapter;
import com.torvero.liangouhunlian.common.SuperViewHolder;
import com.torvero.liangouhunlian.ui.home.UserHomePageActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class TopicAdapter extends ListBaseAdapter<CommentBean> {

    /**
     * Optional callback. While it is null, every forwarded tap is dropped.
     */
    private onSwipeListener mOnSwipeListener;

    public TopicAdapter(Context context) {
        super(context);
    }
    /**
     * Chooses the counter that tv_message shows: 1 uses getCircle_reply and any other value uses
     * getReply_count. Nothing is refreshed here, so rows that are already bound keep the old
     * counter until they are bound again.
     */
    private int type = 0;
    public void setType(int type){
        this.type = type;
    }


    @Override
    public int getLayoutId() {
        return R.layout.adapter_comment;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {

        final CommentBean bean = getDataList().get(position);

        RecyclerView r_list = (RecyclerView) holder.getView(R.id.r_list);
        RelativeLayout rl_view = (RelativeLayout) holder.getView(R.id.rl_view);
        r_list.setFocusable(false);

        // The nested listener is attached again on every bind, so it reports the outer position
        // from the latest bind.
        if (bean.adapter == null){
            bean.adapter = new CommentAdapter(mContext);
        }

            bean.adapter.setOnListener(new CommentAdapter.onSwipeListener() {
                @Override
                public void onItem(int pos) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onReply(position,pos);
                    }
                }

                @Override
                public void onLongClick(int pos) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onLongClick(position,pos);
                    }
                }
            });

        // A new LinearLayoutManager is created on every bind before the bean's own adapter is
        // attached to this holder's list.
        r_list.setLayoutManager(new LinearLayoutManager(mContext));
        r_list.setAdapter(bean.adapter);
        // Null or empty replies hide the whole reply block and leave the nested adapter's earlier
        // data untouched. Otherwise the replies are pushed into the bean's adapter.
        if (bean.getReplys() == null ||  bean.getReplys().size() == 0) {
            rl_view.setVisibility(View.GONE);
        }else {
            rl_view.setVisibility(View.VISIBLE);
            bean.adapter.setDataList(bean.getReplys());
        }



        ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
        // The avatar URL is the photo path appended to a fixed base address.
        ComUtil.displayHead(iv_icon, "http://api.datingapp.example/" + bean.getUser_photo());

        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        tv_name.setText(bean.getUser_nickname());

        TextView tv_content = (TextView) holder.getView(R.id.tv_content);
        tv_content.setText(bean.getContent());

        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        // The pattern gives month-day, then four spaces, then hours:minutes.
        tv_time.setText(AppUtil.getDateTime(bean.getCreate_time(), "MM-dd    HH:mm"));

        TextView tv_praise = (TextView) holder.getView(R.id.tv_praise);
        // Concatenating with "" turns the count into text, so setText receives a CharSequence
        // rather than a number.
        tv_praise.setText(bean.getLike_count()+"");
        TextView tv_message = (TextView) holder.getView(R.id.tv_message);
        if(type == 1){
            tv_message.setText(bean.getCircle_reply()+"");
        }else{
            tv_message.setText(bean.getReply_count()+"");
        }

        final ImageView iv_praise = (ImageView) holder.getView(R.id.iv_praise);
        final ImageView iv_message = (ImageView) holder.getView(R.id.iv_message);
        // An is_like of 0 shows the normal icon. Any other value shows the pressed icon.
        if(bean.getIs_like() == 0) {
            iv_praise.setImageResource(R.mipmap.c_1_1_normal);
        }else{
            iv_praise.setImageResource(R.mipmap.c_1_1_pressed);
        }

        holder.getView(R.id.ll_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onComment(position);
                }
            }
        });
        holder.getView(R.id.ll_praise).setOnClickListener(v -> {
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onPraise(position);
            }
        });
        // The uid goes into a Bundle as a string under "uid", and the Bundle is sent under the
        // "TAG_BUNDLE" extra.
        iv_icon.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, UserHomePageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", "" + bean.getUid());
            intent.putExtra("TAG_BUNDLE", bundle);
            mContext.startActivity(intent);
        });

    }

    /**
     * Handlers read the field at click time, so a later call also applies to rows that are already
     * bound.
     */
    public void setOnListener(onSwipeListener mOnListener) {
        this.mOnSwipeListener = mOnListener;
    }

    /**
     * pos is the outer comment position in this adapter. replyPos is the value CommentAdapter
     * passes to its own callback.
     */
    public interface onSwipeListener {
        void onReply(int pos,int replyPos);
        void onLongClick(int pos,int replyPos);
        void onComment(int pos);
        void onPraise(int pos);
    }

}
