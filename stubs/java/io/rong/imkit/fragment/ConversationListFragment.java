package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM kit's conversation list screen (not the real library). While
 * resumed it shows the connected user's conversations (RongIMClient, in-process) through its
 * adapter and follows every change.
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

    /**
     * The adapter given by setAdapter, else a plain one.
     */
    public ConversationListAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new ConversationListAdapter(getActivity());
        }
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(getAdapter());
        return listView;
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
