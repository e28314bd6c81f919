package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM kit's conversation list adapter (not the real library). Rows are
 * made by newView and filled by bindView, which subclasses replace; the plain rows show the title
 * and the last message.
 */
public class ConversationListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<UIConversation> mList = new ArrayList<>();
    private OnPortraitItemClick mOnPortraitItemClick;

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        mList.clear();
    }

    public void addCollection(List<UIConversation> conversations) {
        mList.addAll(conversations);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIConversation getItem(int position) {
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
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    protected void bindView(View v, int position, final UIConversation data) {
        TextView textView = (TextView) v;
        CharSequence content = data.getConversationContent();
        textView.setText(data.getUIConversationTitle() + "\n" + (content == null ? "" : content));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnPortraitItemClick != null) {
                    mOnPortraitItemClick.onPortraitItemClick(view, data);
                }
            }
        });
    }

    public void setOnPortraitItemClick(OnPortraitItemClick onPortraitItemClick) {
        mOnPortraitItemClick = onPortraitItemClick;
    }

    public interface OnPortraitItemClick {

        void onPortraitItemClick(View view, UIConversation data);

        boolean onPortraitItemLongClick(View view, UIConversation data);
    }
}
