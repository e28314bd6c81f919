package com.torvero.liangouhunlian.adapter;

import android.content.Context;

import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * Message rows of the conversation screen (ConversationFragmentEx).
 */
public class ConversationAdapterEx extends MessageListAdapter {

    public ConversationAdapterEx(Context context) {
        super(context);
    }
}
