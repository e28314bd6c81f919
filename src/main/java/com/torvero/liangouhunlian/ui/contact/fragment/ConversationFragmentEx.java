/*
 * Subclasses RongIM's ConversationFragment so its message list uses the app's
 * ConversationAdapterEx, created from the given context in onResolveAdapter.
 */
package com.torvero.liangouhunlian.ui.contact.fragment;

import android.content.Context;

import com.torvero.liangouhunlian.adapter.ConversationAdapterEx;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

public class ConversationFragmentEx extends ConversationFragment {

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return new ConversationAdapterEx(context);
    }

}
