package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.Locale;

/**
 * Stand-in for the RongCloud IM kit's conversation screen (not the real library). It reads the
 * conversation from its activity's data Uri (rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..),
 * shows the messages (RongIMClient, in-process) through onResolveAdapter's adapter, marks them
 * read, and sends what is typed as a text message.
 */
public class ConversationFragment extends Fragment {

    private MessageListAdapter mAdapter;
    private ListView mListView;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;

    private final Runnable changeListener = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        mConversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = uri.getQueryParameter("targetId");
        String title = uri.getQueryParameter("title");
        Conversation conversation = RongIMClient.getInstance().getConversation(mConversationType, mTargetId);
        if (conversation != null && title != null) {
            conversation.setConversationTitle(title);
        }

        Context context = getActivity();
        mAdapter = onResolveAdapter(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(context);
        mListView.setAdapter(mAdapter);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Only typed text can be sent. The kit's own input bar also offers voice, emoji and plugin
        // panels, none of which exist here.
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        final EditText editText = new EditText(context);
        inputBar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text.trim())
                        && RongIM.getInstance().sendMessage(mConversationType, mTargetId, TextMessage.obtain(text)) != null) {
                    editText.setText("");
                }
            }
        });
        inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addChangeListener(changeListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeChangeListener(changeListener);
    }

    /**
     * Shows the conversation's messages and marks them read while the screen is open.
     */
    private void refresh() {
        // Reloads the whole conversation on each change, while the kit's screen loads its history
        // in pages and appends new messages.
        mAdapter.clear();
        Conversation conversation = RongIMClient.getInstance().getConversation(mConversationType, mTargetId);
        if (conversation != null) {
            mAdapter.addCollection(conversation.getMessages());
            RongIMClient.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId);
        }
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mAdapter.getCount() - 1);
    }
}
