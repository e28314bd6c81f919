/*
 * Robolectric test of the three message tabs: friend requests, comment messages and system
 * messages. A friend request and a comment on my circle are first created as another user through
 * server posts. Each tab is selected and idled before its fragment's list is taken, and each
 * action is then checked both on screen and against the server's answer. The messages activity is
 * paused while a system message detail is open and resumed afterwards.
 */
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
        AppRule.User other = new AppRule.User();
        other.post("api/member/edit", "nickname", "小红");
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        // The request and the later comment by this user give exactly one friend message and one
        // comment message.
        other.post("api/member/friend", "uid", me.id);
        me.post("api/circle/add", "content", "我的圈子");
        // The circle's id is read from my circles list, so the comment can target it and the
        // opened post can be checked.
        String circle = me.post("api/member/circles", "uid", me.id, "page", "1").getJSONObject("data")
                .getJSONArray("data").getJSONObject(0).getString("id");
        other.post("api/circle/adcomment", "circle_id", circle, "content", "赞一个");
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.ll_message).performClick();
        ActivityController<MineMessageActivity> messagesCtl = Mine.open(main, MineMessageActivity.class);
        MineMessageActivity messages = messagesCtl.get();
        TabLayout tabs = messages.findViewById(R.id.tabLayout);

        RecyclerView requests = Mine.list(messages, FriendsMessageFrament.class);
        AppRule.waitFor(() -> Mine.count(requests) == 1);
        AppRule.row(requests, 0).findViewById(R.id.cl_main).performClick();
        assertEquals("小红申请加你为好友", Mine.dialogText());
        // Confirming agrees to the request, after which the other user is the first entry in my
        // friend list.
        Mine.dialog().findViewById(R.id.btn_confirm).performClick();
        AppRule.waitFor(() -> Mine.count(requests) == 0);
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        assertEquals(other.id, me.post("api/member/friend_list", "page", "1").getJSONObject("data")
                .getJSONArray("data").getJSONObject(0).getString("friend_id"));

        tabs.getTabAt(1).select();
        AppRule.idle();
        RecyclerView comments = Mine.list(messages, CommentMessageFragment.class);
        AppRule.waitFor(() -> Mine.count(comments) == 1);
        AppRule.row(comments, 0).findViewById(R.id.cl_main).performClick();
        // Opening a comment message removes it from the list and from the server, which then
        // answers 暂无数据.
        AppRule.waitFor(() -> Mine.count(comments) == 0);
        Intent post = shadowOf(messages).getNextStartedActivity();
        assertEquals(CircleDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(circle, post.getBundleExtra("TAG_BUNDLE").getString("id"));
        assertEquals("暂无数据", me.post("api/member/mess_com", "page", "1").getString("msg"));

        tabs.getTabAt(2).select();
        AppRule.idle();
        RecyclerView notices = Mine.list(messages, SystemMessageFragment.class);
        AppRule.waitFor(() -> Mine.count(notices) == 1);
        // A visible `is_read` marks the notice as unread before it is opened.
        assertEquals(View.VISIBLE, AppRule.row(notices, 0).findViewById(R.id.is_read).getVisibility());
        AppRule.row(notices, 0).findViewById(R.id.cl_main).performClick();
        // The messages activity is paused while the detail is open and resumed afterwards; after
        // the resume the notice must show as read, with `is_read` gone.
        messagesCtl.pause();
        MessageDetailsActivity detail = Mine.open(messages, MessageDetailsActivity.class).get();
        AppRule.waitFor(() -> "欢迎加入".equals(AppRule.text(detail.getWindow().getDecorView(), R.id.base_header_title)));
        String html = shadowOf((WebView) detail.findViewById(R.id.bridge_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("完善个人资料"));
        messagesCtl.resume();
        AppRule.waitFor(() -> Mine.count(notices) == 1 && AppRule.row(notices, 0).findViewById(R.id.is_read).getVisibility() == View.GONE);

        // Here `tv_del` deletes without a confirm dialog, and the server's list is empty
        // afterwards.
        AppRule.row(notices, 0).findViewById(R.id.tv_del).performClick();
        AppRule.waitFor(() -> Mine.count(notices) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无数据", me.post("api/message/lists", "page", "1").getString("msg"));
    }
}
