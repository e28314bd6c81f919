package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM kit's conversation list screen (not the real library). While
 * resumed it shows the connected user's conversations (RongIMClient, in-process) through the
 * adapter given by setAdapter and follows every change; the app's subclass makes its view.
 */
public class ConversationListFragment extends Fragment {

    private ConversationListAdapter mAdapter;

    private final Runnable changeListener = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void setAdapter(ConversationListAdapter adapter) {
        mAdapter = adapter;
    }

    public ConversationListAdapter getAdapter() {
        return mAdapter;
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
     * Reloads the rows from the connected user's conversations.
     */
    protected void refresh() {
        List<UIConversation> rows = new ArrayList<>();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            rows.add(UIConversation.obtain(conversation));
        }
        ConversationListAdapter adapter = getAdapter();
        adapter.clear();
        adapter.addCollection(rows);
        adapter.notifyDataSetChanged();
    }
}
