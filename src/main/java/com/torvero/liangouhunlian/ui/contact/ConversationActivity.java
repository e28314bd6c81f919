package com.torvero.liangouhunlian.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;

/**
 * The chat screen. The chat kit opens it with rong://&lt;package&gt;/conversation/private?targetId=..&amp;title=..;
 * ConversationFragmentEx in the layout reads the same Uri for the conversation.
 */
public class ConversationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_conversation);
    }

    @Override
    public void initView() {
        Uri uri = getIntent().getData();
        // The title is the peer's name; without one the header shows the peer's id.
        String title = uri.getQueryParameter("title");
        setTitle(title != null ? title : uri.getQueryParameter("targetId"));
        setHeaderLeft(R.mipmap.btn_back);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onViewClick(View v) {
    }
}
