package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM kit's message list adapter (not the real library). Each row shows
 * the sender's name and the text; the connected user's own messages sit on the right.
 */
public class MessageListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Message> mList = new ArrayList<>();

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        mList.clear();
    }

    public void addCollection(List<Message> messages) {
        mList.addAll(messages);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Message getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext, position, parent);
        }
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        TextView textView = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Items here are plain Message objects, not the kit's UIMessage, and each row is a single
     * TextView without portrait, bubble or time.
     */
    protected void bindView(View v, int position, Message data) {
        TextView textView = (TextView) v;
        UserInfo sender = RongIM.getInstance().getUserInfo(data.getSenderUserId());
        String name = sender != null && sender.getName() != null ? sender.getName() : data.getSenderUserId();
        // Content that is not text shows as an empty line, while the kit's adapter draws images,
        // voice and other types through its message providers.
        String text = data.getContent() instanceof TextMessage ? ((TextMessage) data.getContent()).getContent() : "";
        textView.setText(name + "\n" + text);
        boolean mine = data.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId());
        textView.setGravity(mine ? Gravity.END : Gravity.START);
    }
}
