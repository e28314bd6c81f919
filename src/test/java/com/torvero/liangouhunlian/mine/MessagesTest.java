package com.torvero.liangouhunlian.mine;

import android.content.*;
import android.support.design.widget.*;
import android.support.v7.widget.*;
import android.view.*;
import android.webkit.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.contact.*;
import com.torvero.liangouhunlian.ui.mine.*;
import com.torvero.liangouhunlian.ui.mine.message.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Friend requests accepted through the confirm, comment messages opening the post, system messages opening their detail and deleted by a swipe. */
    @Test
    public void friendCommentAndSystemMessages() {
        String other = Mine.account("小红");
        String me = AppRule.loggedIn();
        Mine.as(other, "api/member/friend", "uid", Mine.id(me));
        Mine.as(me, "api/circle/add", "content", "我的圈子");
        String circle = Mine.as(me, "api/member/circles", "uid", Mine.id(me), "page", "1").getJSONObject("data")
                .getJSONArray("data").getJSONObject(0).getString("id");
        Mine.as(other, "api/circle/adcomment", "circle_id", circle, "content", "赞一个");
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.ll_message).performClick();
        ActivityController<MineMessageActivity> messagesCtl = Mine.open(main, MineMessageActivity.class);
        MineMessageActivity messages = messagesCtl.get();
        TabLayout tabs = messages.findViewById(R.id.tabLayout);

        RecyclerView requests = Mine.list(messages, FriendsMessageFrament.class);
        AppRule.waitFor(() -> Mine.count(requests) == 1);
        Mine.row(requests, 0).findViewById(R.id.cl_main).performClick();
        assertEquals("小红申请加你为好友", Mine.dialogText());
        Mine.dialog().findViewById(R.id.btn_confirm).performClick();
        AppRule.waitFor(() -> Mine.count(requests) == 0);
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        assertEquals(Mine.id(other), Mine.as(me, "api/member/friend_list", "page", "1").getJSONObject("data")
                .getJSONArray("data").getJSONObject(0).getString("friend_id"));

        tabs.getTabAt(1).select();
        AppRule.idle();
        RecyclerView comments = Mine.list(messages, CommentMessageFragment.class);
        AppRule.waitFor(() -> Mine.count(comments) == 1);
        Mine.row(comments, 0).findViewById(R.id.cl_main).performClick();
        AppRule.waitFor(() -> Mine.count(comments) == 0);
        Intent post = shadowOf(messages).getNextStartedActivity();
        assertEquals(CircleDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(circle, post.getBundleExtra("TAG_BUNDLE").getString("id"));
        assertEquals("暂无数据", Mine.as(me, "api/member/mess_com", "page", "1").getString("msg"));

        tabs.getTabAt(2).select();
        AppRule.idle();
        RecyclerView notices = Mine.list(messages, SystemMessageFragment.class);
        AppRule.waitFor(() -> Mine.count(notices) == 1);
        assertEquals(View.VISIBLE, Mine.row(notices, 0).findViewById(R.id.is_read).getVisibility());
        Mine.row(notices, 0).findViewById(R.id.cl_main).performClick();
        messagesCtl.pause();
        MessageDetailsActivity detail = Mine.open(messages, MessageDetailsActivity.class).get();
        AppRule.waitFor(() -> "欢迎加入".equals(Mine.text(detail, R.id.base_header_title)));
        String html = shadowOf((WebView) detail.findViewById(R.id.bridge_webview)).getLastLoadData().data;
        assertTrue(html, html.contains("完善个人资料"));
        messagesCtl.resume();
        AppRule.waitFor(() -> Mine.count(notices) == 1 && Mine.row(notices, 0).findViewById(R.id.is_read).getVisibility() == View.GONE);

        Mine.row(notices, 0).findViewById(R.id.tv_del).performClick();
        AppRule.waitFor(() -> Mine.count(notices) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无数据", Mine.as(me, "api/message/lists", "page", "1").getString("msg"));
    }
}
