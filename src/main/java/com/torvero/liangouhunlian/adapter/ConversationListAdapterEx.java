/*
 * Extends the RongCloud IM kit's conversation list adapter with a custom swipeable row layout and
 * optional user profiles. newView inflates the row, caches its child views in a ViewHolder stored
 * as the view's tag, and turns on left swipe. bindView reads that tag back and fills it from the
 * UIConversation, then overlays name, marital status, credit and avatar from userBeanList at the
 * same position. Row taps and long presses go to the portrait listener, while the swipe menu's
 * complaint and delete buttons go to OnItemClick; either listener may be null.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapterEx extends ConversationListAdapter {
    Context context;
    /**
     * Filled by outside code and matched to conversations by index only, so entry i must describe
     * the conversation shown at position i; a shorter list leaves the later rows without profile
     * data.
     */
    public List<UserBean> userBeanList;

    public ConversationListAdapterEx(Context context) {
        super(context);
        this.context = context;
        userBeanList = new ArrayList<>();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // Inflates with the context saved at construction, not the one passed in.
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_chatlist, null);
        final ConversationListAdapterEx.ViewHolder holder = new ConversationListAdapterEx.ViewHolder();

        holder.itemView = (SwipeMenuLayout) view.findViewById(R.id.itemView);
        holder.cl_main = view.findViewById(R.id.cl_main);
        holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
        holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_level = (TextView) view.findViewById(R.id.tv_level);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
        holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        holder.tv_complaint = (TextView) view.findViewById(R.id.tv_complaint);
        holder.tv_del = (TextView) view.findViewById(R.id.tv_del);

        holder.itemView.setIos(false)//这里是控制是否为IOS样式
                .setLeftSwipe(true)//这里控制是否为左滑还是右滑
                .setSwipeEnable(true);//这里控制是否可以侧滑

        // bindView casts this tag back to ViewHolder, so every view it binds must come from this
        // method.
        view.setTag(holder);

        return view;
    }

    /**
     * 绑定View
     *
     * @param v
     * @param data
     */
    @Override
    protected void bindView(View v, final int position, final UIConversation data) {
        UserBean userBean = null;

        if (userBeanList.size() > position) {
            userBean = userBeanList.get(position);
        }

        ConversationListAdapterEx.ViewHolder holder = (ConversationListAdapterEx.ViewHolder) v.getTag();

        if (data != null) {
            // Discussion conversations are switched to a reminder-only unread type before the
            // count is read.
            if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
            }

            // A zero count hides the badge instead of showing 0, and both branches set visibility,
            // so a reused row never keeps an old badge state.
            if (data.getUnReadMessageCount() > 0) {
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_num.setText(Integer.toString(data.getUnReadMessageCount()));
            } else {
                holder.tv_num.setVisibility(View.GONE);
            }

            if (data.getConversationContent() != null) {
                holder.tv_content.setText(data.getConversationContent());
            }
            if (data.getUIConversationTitle() != null) {
                holder.tv_name.setText(data.getUIConversationTitle());
            }

            // Messages from today show only the clock time, for example 14:05; older ones show
            // month and day, for example 08-13.
            if (AppUtil.isToday(data.getUIConversationTime())) {
                holder.tv_time.setText(AppUtil.getDateTime(data.getUIConversationTime(), "HH:mm"));
            } else {
                holder.tv_time.setText(AppUtil.getDateTime(data.getUIConversationTime(), "MM-dd"));
            }
        }
        if (userBean != null) {
            holder.tv_type.setText(ComUtil.getMarriage(userBean.getMarriage()));
            holder.tv_level.setText("" + userBean.getCredit());
            // The profile nickname replaces the conversation title set above.
            holder.tv_name.setText(userBean.getNickname());
            ComUtil.displayHead(holder.iv_head, "http://api.dating-app.example/" + userBean.getPhoto(), R.mipmap.default_3);
        } else {
            // A recycled row drops the profile of the row it showed before.
            holder.tv_type.setText("");
            holder.tv_level.setText("");
            ComUtil.displayHead(holder.iv_head, "", R.mipmap.default_3);
        }

        holder.cl_main.setTag(position);
        holder.cl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPortraitItemClick != null) {
                    // data and position are the values from this bind, captured through the final
                    // parameters.
                    mOnPortraitItemClick.onPortraitItemClick(v, data);
                }
            }
        });

        // The listener's long-click answer tells whether the long press was consumed.
        holder.cl_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnPortraitItemClick != null) {
                    return mOnPortraitItemClick.onPortraitItemLongClick(v, data);
                }
                return false;
            }
        });

        holder.tv_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Complaint and delete are the swipe menu's buttons; each passes both the row
                // position and its conversation.
                if (onItemClick != null) {
                    onItemClick.onComplaint(position, data);
                }
            }
        });

        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onDel(position, data);
                }
            }
        });
    }

    /**
     * One instance per inflated row, created in newView and reused on every later bind of that
     * view.
     */
    class ViewHolder {
        SwipeMenuLayout itemView;
        View cl_main;
        ImageView iv_head;
        TextView tv_num, tv_name, tv_level, tv_time, tv_type, tv_content, tv_del, tv_complaint;
    }

    /**
     * Kept here because bindView reads this field; the override stores the listener and does not
     * pass it to the base class.
     */
    private ConversationListAdapter.OnPortraitItemClick mOnPortraitItemClick;

    @Override
    public void setOnPortraitItemClick(ConversationListAdapter.OnPortraitItemClick onPortraitItemClick) {
        mOnPortraitItemClick = onPortraitItemClick;
    }

    private OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onDel(int position, UIConversation uiConversation);

        void onComplaint(int position, UIConversation uiConversation);
    }

}
