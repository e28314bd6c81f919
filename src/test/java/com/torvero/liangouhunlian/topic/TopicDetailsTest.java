/*
 * Tests the topic details screen, opened by tapping a row of the topics tab through TopicSupport.
 * The tests check the topic's HTML, time and comment count, comment paging and refresh, and
 * comments and replies sent from the keyboard. They also cover likes, deleting one's own reply
 * after a confirm dialog, the login dialog for visitors, and the share sheet. Server state is
 * prepared first with AppRule.User posts, and counts are read back from the server rather than
 * fixed. Most waits use TopicSupport.waitFor, which also needs the screen's pending requests to
 * have ended before the next step, because overlapping requests can drop each other.
 */
package com.torvero.liangouhunlian.topic;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.dialog.ShareDialog;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailsTest {

    /** Opens the topic of a row of the topics tab. */
    private static TopicDetailsActivity open(int row) {
        // Rows 1, 2 and 3 are the topics that the tests below comment on, ids 13, 12 and 11, so
        // the tests rely on that order of the tab's first page.
        MainActivity main = AppRule.start().get();
        RecyclerView list = TopicSupport.openTopics(main).getView().findViewById(R.id.r_list);
        return TopicSupport.openTopic(main, list, row);
    }

    private static void send(TopicDetailsActivity details, String content) {
        EditText et = details.findViewById(R.id.et_comment);
        et.setText(content);
        // Sends through onEditorAction with IME_ACTION_SEND, the path taken by the keyboard's send
        // key.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static JSONObject comment(AppRule.User by, String topic, String content) {
        // Posts straight to the server as the given user; the returned data's id serves as the
        // comment_id of later replies.
        return by.post("api/topic/comment", "topic_id", topic, "content", content).getJSONObject("data");
    }

    /** The details: the topic's HTML, time, comment count, comments paged and refreshed. */
    @Test
    public void topicDetails() {
        AppRule.User other = new AppRule.User();
        // Posts eleven comments, 第0条 to 第10条, so the first page of ten starts with the newest,
        // 第10条, and 第0条 only arrives with the second page.
        for (int i = 0; i <= 10; i++) {
            comment(other, "13", "第" + i + "条");
        }
        // The expected count is read from the server after the posts, because the topic may hold
        // more comments than these eleven.
        int count = AppRule.post("api/topic/detail", "id", "13").getJSONObject("data").getIntValue("comment_count");
        TopicDetailsActivity details = open(1);
        assertEquals("2026-12-19  20:00", AppRule.text(details.getWindow().getDecorView(), R.id.tv_time));
        assertEquals("(" + count + ")", AppRule.text(details.getWindow().getDecorView(), R.id.tv_num));
        assertEquals("<p>对方和异性朋友的相处，你介意吗？</p>", shadowOf((WebView) details.findViewById(R.id.bridge_webview)).getLastLoadDataWithBaseURL().data);
        RecyclerView comments = details.findViewById(R.id.r_list);
        assertEquals(10, comments.getAdapter().getItemCount());
        assertEquals("第10条", AppRule.text(AppRule.row(comments, 0), R.id.tv_content));

        SmartRefreshLayout refresh = details.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        // Loading more appends the second page, so the rows reach the count capped at 20. With
        // exactly 11 comments that is 11, and row 10 is 第0条.
        TopicSupport.waitFor(details, () -> comments.getAdapter().getItemCount() == Math.min(count, 20));
        assertEquals("第0条", AppRule.text(AppRule.row(comments, 10), R.id.tv_content));
        refresh.autoRefresh();
        // The refresh is awaited through the screen's pending requests; afterwards only the first
        // page of 10 remains.
        AppRule.waitFor(() -> details.getCompositeDisposable().size() == 0);
        assertEquals(10, comments.getAdapter().getItemCount());
    }

    /** A comment sent from the keyboard shows first, the count goes up, and the topics tab follows; an empty one gets the server's message. */
    @Test
    public void commentOnTopic() {
        AppRule.loggedIn();
        MainActivity main = AppRule.start().get();
        RecyclerView list = TopicSupport.openTopics(main).getView().findViewById(R.id.r_list);
        TopicDetailsActivity details = TopicSupport.openTopic(main, list, 1);
        // The tab row's iv_num holds the bare count, while the details show it in parentheses;
        // after the send both must rise by one.
        int before = Integer.parseInt(AppRule.text(AppRule.row(list, 1), R.id.iv_num));
        assertEquals("(" + before + ")", AppRule.text(details.getWindow().getDecorView(), R.id.tv_num));

        details.findViewById(R.id.et_comment).performClick();
        send(details, "说得真好");
        TopicSupport.waitFor(details, () -> AppRule.text(details.getWindow().getDecorView(), R.id.tv_num).equals("(" + (before + 1) + ")"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        RecyclerView comments = details.findViewById(R.id.r_list);
        assertEquals("说得真好", AppRule.text(AppRule.row(comments, 0), R.id.tv_content));
        // A successful send empties the input.
        assertEquals("", AppRule.text(details.getWindow().getDecorView(), R.id.et_comment));
        // The topics tab row behind the details screen follows the new count without a refresh.
        assertEquals(String.valueOf(before + 1), AppRule.text(AppRule.row(list, 1), R.id.iv_num));

        // An empty comment is still sent; the toast comes back and the count stays at before + 1.
        send(details, "");
        TopicSupport.waitFor(details, () -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("(" + (before + 1) + ")", AppRule.text(details.getWindow().getDecorView(), R.id.tv_num));
    }

    /** After a new comment, reply to an older comment and to another user's reply to me (the hint names its author), like and unlike, delete one's own reply after confirming. */
    @Test
    public void replyLikeAndDelete() {
        String me = new AppRule.User(AppRule.loggedIn()).id;
        AppRule.User other = new AppRule.User();
        // The other user comments on topic 12 and then replies with reply_id set to my id. That
        // reply is addressed to me, and tapping it names the other user's nickname.
        String cid = comment(other, "12", "楼主好").getString("id");
        String otherNick = other.post("api/topic/reply", "topic_id", "12", "comment_id", cid, "content", "顶",
                "reply_id", me).getJSONObject("data").getString("user_nickname");
        TopicDetailsActivity details = open(2);
        RecyclerView comments = details.findViewById(R.id.r_list);
        details.findViewById(R.id.et_comment).performClick();
        send(details, "先评论");
        // My new comment takes row 0, which moves the other user's comment to row 1 for the steps
        // below.
        TopicSupport.waitFor(details, () -> "先评论".equals(AppRule.text(AppRule.row(comments, 0), R.id.tv_content)));

        // ll_message on a comment makes the next send a reply to it; tv_message counts that
        // comment's replies and goes from 1 to 2.
        AppRule.row(comments, 1).findViewById(R.id.ll_message).performClick();
        send(details, "回复评论");
        TopicSupport.waitFor(details, () -> "2".equals(AppRule.text(AppRule.row(comments, 1), R.id.tv_message)));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        TopicSupport.reply(comments, 1, 0).performClick();
        EditText et = details.findViewById(R.id.et_comment);
        assertEquals("回复@" + otherNick, et.getHint().toString());
        // The hint starts with 回复@, three characters, so the span between 3 and 4 covers the first
        // character of the nickname.
        assertEquals(1, ((Spanned) et.getHint()).getSpans(3, 4, ForegroundColorSpan.class).length);
        send(details, "回复楼层");
        TopicSupport.waitFor(details, () -> "3".equals(AppRule.text(AppRule.row(comments, 1), R.id.tv_message)));
        String mine = TopicSupport.reply(comments, 1, 2).getText().toString();
        assertTrue(mine, mine.endsWith("回复" + otherNick + "：回复楼层"));
        // The hint is reset by hand, so the next step can show that tapping my own reply leaves it
        // unchanged.
        et.setHint("评论");
        TopicSupport.reply(comments, 1, 2).performClick();
        assertEquals("评论", et.getHint().toString());

        // Like then unlike moves tv_praise from 0 to 1 and back to 0. Each wait also lets the
        // request end before the next tap.
        AppRule.row(comments, 1).findViewById(R.id.ll_praise).performClick();
        TopicSupport.waitFor(details, () -> "1".equals(AppRule.text(AppRule.row(comments, 1), R.id.tv_praise)));
        AppRule.row(comments, 1).findViewById(R.id.ll_praise).performClick();
        TopicSupport.waitFor(details, () -> "0".equals(AppRule.text(AppRule.row(comments, 1), R.id.tv_praise)));

        // A long press on the other user's reply must open no confirm dialog; one on my own reply
        // asks to delete.
        TopicSupport.reply(comments, 1, 0).performLongClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        TopicSupport.reply(comments, 1, 2).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("你确定要删除该评论", AppRule.text(confirm.getWindow().getDecorView(), R.id.tv_content));
        // In this dialog btn_cancel is the button that carries out the deletion; the replies under
        // the comment drop from 3 to 2.
        confirm.findViewById(R.id.btn_cancel).performClick();
        TopicSupport.waitFor(details, () -> AppRule.row(comments, 1).<RecyclerView>findViewById(R.id.r_list).getAdapter().getItemCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Page 1 of the server's list puts my newer comment at index 0, so index 1 is the other
        // user's comment with its two remaining replies.
        JSONObject onServer = AppRule.post("api/topic/comlist", "id", "12", "page", "1").getJSONObject("data")
                .getJSONArray("data").getJSONObject(1);
        assertEquals(cid, onServer.getString("id"));
        assertEquals(2, onServer.getJSONArray("replys").size());
    }

    /** A visitor gets the login dialog for a like, a reply to a reply, a long press and a send. */
    @Test
    public void visitorGetsLoginDialog() {
        // A visitor: the other user's comment on topic 11 gets one reply with an empty reply_id,
        // so row 0 has exactly one reply line.
        AppRule.User other = new AppRule.User();
        String cid = comment(other, "11", "有人吗").getString("id");
        other.post("api/topic/reply", "topic_id", "11", "comment_id", cid, "content", "有", "reply_id", "");
        TopicDetailsActivity details = open(3);
        RecyclerView comments = details.findViewById(R.id.r_list);
        View row = AppRule.row(comments, 0);
        View reply = TopicSupport.reply(comments, 0, 0);

        row.findViewById(R.id.ll_praise).performClick();
        assertLoginDialog();
        reply.performClick();
        assertLoginDialog();
        reply.performLongClick();
        assertLoginDialog();
        // A send after choosing the comment must also stop at the login dialog; after idling the
        // reply count is still 1.
        row.findViewById(R.id.ll_message).performClick();
        send(details, "游客");
        assertLoginDialog();
        AppRule.idle();
        assertEquals("1", AppRule.text(AppRule.row(comments, 0), R.id.tv_message));
    }

    /**
     * Checks that the latest dialog is a showing ConfirmDialog with the welcome text. It then
     * dismisses it, so the next check sees a new dialog.
     */
    private static void assertLoginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals("欢迎来到良偶", AppRule.text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.dismiss();
    }

    /** Share: the sheet opens from the header, and a share reports its result; nothing to share before the details load. */
    @Test
    public void shareTopic() {
        TopicDetailsActivity details = open(1);
        // With no WeChat app installed, choosing WeChat toasts 没有安装相应的应用 and closes the sheet.
        details.findViewById(R.id.base_header_right).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
        sheet.findViewById(R.id.ll_wechat).performClick();
        assertEquals("没有安装相应的应用", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        // Installs a package under the name that WEIXIN_CIRCLE reports, after which the friends
        // entry reports success.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = SHARE_MEDIA.WEIXIN_CIRCLE.getPackageName();
        shadowOf(details.getPackageManager()).installPackage(wechat);
        details.findViewById(R.id.base_header_right).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.ll_friends).performClick();
        assertEquals("分享成功了！", ShadowToast.getTextOfLatestToast());

        // a topic whose details failed to load has nothing to share
        AppRule.failing(() -> {
            TopicDetailsActivity failed = Robolectric.buildActivity(TopicDetailsActivity.class, details.getIntent()).setup().get();
            AppRule.settled(failed);
            failed.findViewById(R.id.base_header_right).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }
}
