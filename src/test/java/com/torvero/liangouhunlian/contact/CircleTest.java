/*
 * Robolectric tests of the circle feed on the third main tab and of the screens it opens.
 * circleTab logs in, opens the tab and selects the feed's tab through circleTabOf. feed digs the
 * list out of ThirdlyFragment's child fragment, and replies and laidOut let the tests read rows
 * that exist only once the looper has drawn them. Test data is made by AppRule users posting to
 * the server, and the app's views are checked against it. The tests cover feed paging, refresh and
 * likes; post details with pictures, comments, replies and deletion; the login dialog for a
 * visitor; and publishing a post with uploaded pictures.
 */
package com.torvero.liangouhunlian.contact;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.contact.CircleDetailsActivity;
import com.torvero.liangouhunlian.ui.contact.ReleaseCircleActivity;
import com.torvero.liangouhunlian.ui.fragment.ThirdlyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    /** Logged in, on the 圈子 tab, its feed loaded. */
    private static ActivityController<MainActivity> circleTab() {
        AppRule.loggedIn();
        ActivityController<MainActivity> main = AppRule.start();
        main.get().findViewById(R.id.main_tab_thirdly).performClick();
        AppRule.idle();
        circleTabOf(main.get());
        return main;
    }

    /**
     * Tab index 1 of ThirdlyFragment's TabLayout is the circle feed; selecting it and idling loads
     * the feed.
     */
    private static void circleTabOf(MainActivity main) {
        AppRule.settled(main);
        TabLayout tabs = AppRule.shown(main, ThirdlyFragment.class).getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        AppRule.idle();
    }

    private static RecyclerView feed(MainActivity main) {
        ThirdlyFragment third = AppRule.shown(main, ThirdlyFragment.class);
        // The feed list is r_list in the child fragment held by main_flyContainer.
        return third.getChildFragmentManager().findFragmentById(R.id.main_flyContainer).getView().findViewById(R.id.r_list);
    }

    /** The replies under the oldest of the twelve comments. */
    private static RecyclerView replies(RecyclerView comments) {
        // findViewByPosition finds only rows that have been laid out, so the frames are run first;
        // position 11 is the twelfth comment.
        laidOut(comments);
        return comments.getLayoutManager().findViewByPosition(11).findViewById(R.id.r_list);
    }

    /** The rows a list shows once the next frames are drawn. */
    private static int laidOut(RecyclerView list) {
        // 20 ms of main looper time lets pending layout and drawing run before the rows are
        // counted.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        return list.getChildCount();
    }

    /** The feed pages by ten and refreshes; a post is liked and unliked, and opens its details. */
    @Test
    public void feedPagesLikesAndOpensPost() {
        AppRule.User author = new AppRule.User();
        // Eleven posts, 帖子1 to 帖子11, one more than a page of ten.
        for (int i = 1; i <= 11; i++) {
            assertEquals(1, author.post("api/circle/add", "content", "帖子" + i, "photo", "").getIntValue("status"));
        }
        MainActivity main = circleTab().get();
        RecyclerView feed = feed(main);
        // The newest post sits at the top, so the first page has loaded once 帖子11 is the first
        // row.
        AppRule.waitFor(() -> feed.getAdapter().getItemCount() >= 10 && "帖子11".equals(AppRule.text(feed.getChildAt(0), R.id.tv_content)));
        int first = feed.getAdapter().getItemCount();
        SmartRefreshLayout refresh = (SmartRefreshLayout) feed.getParent();
        // Loading more must raise the count above the first page, here from 10 to 11.
        refresh.autoLoadMore();
        AppRule.waitFor(() -> feed.getAdapter().getItemCount() > first);

        assertEquals(1, author.post("api/circle/add", "content", "帖子12", "photo", "").getIntValue("status"));
        refresh.autoRefresh();
        AppRule.waitFor(() -> "帖子12".equals(AppRule.text(feed.getChildAt(0), R.id.tv_content)));
        // A refresh reloads page one only: with twelve posts it shows 帖子12 first and drops back to
        // ten rows.
        assertEquals(10, feed.getAdapter().getItemCount());

        View row = feed.getChildAt(0);
        row.findViewById(R.id.ll_praise).performClick();
        // A like turns the count from 0 to 1, and a second tap turns it back to 0. The row is
        // looked up again after each change because the list rebinds it.
        AppRule.waitFor(() -> "1".equals(AppRule.text(feed.getChildAt(0), R.id.tv_praise)));
        feed.getChildAt(0).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> "0".equals(AppRule.text(feed.getChildAt(0), R.id.tv_praise)));

        feed.getChildAt(0).findViewById(R.id.ll_main).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The row's body starts CircleDetailsActivity, which the test builds from the started
        // intent.
        assertEquals(CircleDetailsActivity.class.getName(), open.getComponent().getClassName());
        CircleDetailsActivity details = Robolectric.buildActivity(CircleDetailsActivity.class, open).setup().get();
        AppRule.waitFor(() -> "帖子12".equals(AppRule.text(details.getWindow().getDecorView(), R.id.tv_content)));
    }

    /** Post details: pictures open the viewer, comments page and are added (the feed follows), replies, likes and deleting one's reply. */
    @Test
    public void detailsCommentReplyLikeDelete() {
        AppRule.User author = new AppRule.User();
        AppRule.User friend = new AppRule.User();
        AppRule.loggedIn();
        String me = Steps.myId();
        // a post with two pictures and eleven comments; the friend answered the author on the first one
        assertEquals(1, author.post("api/circle/add", "content", "看海", "photo", "uploads/a.png,uploads/b.png").getIntValue("status"));
        ActivityController<MainActivity> mainController = AppRule.start();
        MainActivity main = mainController.get();
        main.findViewById(R.id.main_tab_thirdly).performClick();
        AppRule.idle();
        circleTabOf(main);
        RecyclerView feed = feed(main);
        AppRule.waitFor(() -> feed.getChildCount() > 0 && "看海".equals(AppRule.text(feed.getChildAt(0), R.id.tv_content)));
        feed.getChildAt(0).findViewById(R.id.ll_main).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The post id travels in the TAG_BUNDLE bundle. The comments and the reply below are made
        // through the server before the details screen is built, so the screen loads them all.
        String id = open.getBundleExtra("TAG_BUNDLE").getString("id");
        String firstComment = author.post("api/circle/adcomment", "circle_id", id, "content", "评论1").getJSONObject("data").getString("id");
        // Ten more comments bring the total to eleven, one over a page.
        for (int i = 2; i <= 11; i++) {
            assertEquals(1, author.post("api/circle/adcomment", "circle_id", id, "content", "评论" + i).getIntValue("status"));
        }
        // The friend replies on the first comment, addressing the author through ci_reply_id.
        assertEquals(1, friend.post("api/circle/reply", "circle_id", id, "ci_comment_id", firstComment, "content", "同意", "ci_reply_id", author.id).getIntValue("status"));

        CircleDetailsActivity details = Robolectric.buildActivity(CircleDetailsActivity.class, open).setup().get();
        RecyclerView comments = details.findViewById(R.id.r_list);
        // The first page shows ten of the eleven comments, while the header counts all eleven.
        AppRule.waitFor(() -> comments.getAdapter().getItemCount() == 10);
        assertEquals("(11)", AppRule.text(details.findViewById(R.id.refreshLayout), R.id.tv_num));
        ViewGroup grid = details.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Child 1 of the grid is the second picture; tapping it starts an ACTION_VIEW intent on
        // its full URL.
        grid.getChildAt(1).performClick();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getDataString(), viewer.getDataString().matches("https?://.+/uploads/b\\.png"));
        ((SmartRefreshLayout) details.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more brings in the eleventh comment.
        AppRule.waitFor(() -> comments.getAdapter().getItemCount() == 11);

        // comment: the count goes up here and in the feed
        EditText input = details.findViewById(R.id.et_comment);
        // Tapping the input, typing and then the send action submit a comment on the post, raising
        // the count to twelve.
        input.performClick();
        input.setText("真好看");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRule.waitFor(() -> comments.getAdapter().getItemCount() == 12);
        assertEquals("(12)", AppRule.text(details.findViewById(R.id.refreshLayout), R.id.tv_num));
        // The feed row beneath the details screen also shows 12 comments.
        AppRule.waitFor(() -> "12".equals(AppRule.text(feed.getChildAt(0), R.id.tv_num)));

        // reply to the friend's reply on the (now second) first comment: it answers the friend
        comments.scrollToPosition(11);
        AppRule.idle();
        // Tapping the friend's reply aims the input at the friend, as the hint shows.
        replies(comments).getChildAt(0).findViewById(R.id.tv_content).performClick();
        assertEquals("回复@" + friend.nickname, input.getHint().toString());
        input.setText("我也同意");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRule.waitFor(() -> laidOut(replies(comments)) == 2);
        String myName = com.alibaba.fastjson.JSON.parseObject(MyApplication.myShare.getString("USER_DATA")).getString("nickname");
        // The new reply reads as the user's nickname, 回复, the friend's nickname, a full-width
        // colon and the text.
        assertEquals(myName + "回复" + friend.nickname + "：我也同意", AppRule.text(replies(comments).getChildAt(1), R.id.tv_content));

        // like that comment, then delete my reply by a long press
        comments.getLayoutManager().findViewByPosition(11).findViewById(R.id.ll_praise).performClick();
        // Liking the comment raises its count to 1; the rows are laid out again before each read.
        AppRule.waitFor(() -> laidOut(comments) > 0 && "1".equals(AppRule.text(comments.getLayoutManager().findViewByPosition(11), R.id.tv_praise)));
        // A long press on the user's own reply asks for confirmation. In this dialog btn_cancel is
        // the button the following checks expect to delete the reply, leaving one.
        replies(comments).getChildAt(1).findViewById(R.id.tv_content).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("你确定要删除该评论", AppRule.text(confirm.getWindow().getDecorView(), R.id.tv_content));
        confirm.findViewById(R.id.btn_cancel).performClick();
        AppRule.waitFor(() -> laidOut(replies(comments)) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** A visitor who opens a post gets the login dialog for a like, a reply or a comment. */
    @Test
    public void visitorGetsLoginDialog() {
        AppRule.User author = new AppRule.User();
        String circle = "";
        // The author makes a post, a comment on it and a reply to that comment through the server,
        // so the details screen has one comment row with one reply.
        assertEquals(1, author.post("api/circle/add", "content", "你好", "photo", "").getIntValue("status"));
        com.alibaba.fastjson.JSONObject page = AppRule.post("api/circle/index", "uid", "", "page", "1");
        // The post's id is the first entry on page 1 of the index, fetched with an empty uid.
        circle = page.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id");
        String comment = author.post("api/circle/adcomment", "circle_id", circle, "content", "沙发").getJSONObject("data").getString("id");
        assertEquals(1, author.post("api/circle/reply", "circle_id", circle, "ci_comment_id", comment, "content", "板凳", "ci_reply_id", "").getIntValue("status"));
        // Clearing the stored preferences drops USER_DATA, so the app now treats the user as a
        // visitor.
        MyApplication.myShare.clear();
        AppRule.server();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("id", circle);
        CircleDetailsActivity details = Robolectric.buildActivity(CircleDetailsActivity.class,
                new Intent().putExtra("TAG_BUNDLE", bundle)).setup().get();
        RecyclerView comments = details.findViewById(R.id.r_list);
        // Waits until the single comment row is shown.
        AppRule.waitFor(() -> comments.getChildCount() == 1);
        View row = comments.getChildAt(0);

        // A like, a tap on the reply and sending a comment each show the login dialog instead of
        // acting.
        row.findViewById(R.id.ll_praise).performClick();
        assertLoginDialog();
        ((RecyclerView) row.findViewById(R.id.r_list)).getChildAt(0).findViewById(R.id.tv_content).performClick();
        assertLoginDialog();
        EditText input = details.findViewById(R.id.et_comment);
        input.setText("路过");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertLoginDialog();
    }

    /**
     * Checks that the latest dialog is showing the welcome text, then dismisses it. A later call
     * therefore fails on isShowing unless a new dialog has come up.
     */
    private static void assertLoginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("欢迎来到良偶", AppRule.text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.dismiss();
    }

    /** Posting: empty text gets its toast, leaving with edits asks first, pictures are uploaded and the feed reloads with the post. */
    @Test
    public void releasePostReloadsFeed() throws Exception {
        ActivityController<MainActivity> mainController = circleTab();
        MainActivity main = mainController.get();
        RecyclerView feed = feed(main);
        ((View) feed.getParent().getParent()).findViewById(R.id.iv_circle).performClick();
        // ReleaseCircleActivity is built from the intent that the feed's post button started.
        ActivityController<ReleaseCircleActivity> releaseController = Robolectric.buildActivity(ReleaseCircleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Pausing main here and resuming it after publishing is the point at which the feed is
        // expected to reload.
        mainController.pause();
        ReleaseCircleActivity release = releaseController.get();
        // The header's right view is the publish button; with no text it only shows a toast.
        View publish = release.getHeaderRight();
        publish.performClick();
        assertEquals("请填写活动精彩内容", ShadowToast.getTextOfLatestToast());

        EditText content = release.findViewById(R.id.et_content);
        content.setText("今天天气好");
        // Going back with unsaved text asks first; btn_confirm on this dialog keeps the screen
        // open, as the next check shows.
        release.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("退出此次编辑", AppRule.text(confirm.getWindow().getDecorView(), R.id.tv_content));
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(!release.isFinishing());

        RecyclerView pics = release.findViewById(R.id.r_list);
        // Two pictures are picked at once, and the list grows from one child to three.
        Steps.pickFromAlbum(release, pics.getChildAt(0).findViewById(R.id.iv_icon), Steps.picture("a"), Steps.picture("b"));
        AppRule.waitFor(() -> pics.getChildCount() == 3);
        // a later pick whose upload fails leaves the two pictures as they were
        java.io.File c = Steps.picture("c");
        // The third pick runs under AppRule.failing and is settled before the check, so the count
        // staying at three shows that the failed upload added nothing.
        AppRule.failing(() -> {
            Steps.pickFromAlbum(release, pics.getChildAt(2).findViewById(R.id.iv_icon), c);
            AppRule.settled(release);
        });
        assertEquals(3, laidOut(pics));
        // Tapping an uploaded picture opens it with ACTION_VIEW.
        pics.getChildAt(1).findViewById(R.id.iv_icon).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(release).getNextStartedActivity().getAction());

        publish.performClick();
        // Publishing finishes the screen, and the wait is for the server's answer.
        AppRule.waitFor(release::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        mainController.resume();
        // After the resume, the new post heads the feed with a grid of the two uploaded pictures.
        AppRule.waitFor(() -> feed.getChildCount() > 0 && "今天天气好".equals(AppRule.text(feed.getChildAt(0), R.id.tv_content)));
        assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.gridview).getVisibility());
        assertEquals(2, ((ViewGroup) feed.getChildAt(0).findViewById(R.id.gridview)).getChildCount());
    }
}
