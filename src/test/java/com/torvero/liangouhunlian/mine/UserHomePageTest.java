/*
 * Exercises UserHomePageActivity, whose profile header sits above four tabs that share one list,
 * lr_list. page builds the screen straight from a uid in the TAG_BUNDLE bundle, and opens taps a
 * view in the first row and checks the screen and extra it starts. The tests cover the own page
 * reached from the mine tab, friend requests with their points cost, and paging, including a
 * failed refresh, a reload asked for on resume, and a refresh answered during a tab switch. A tab
 * switch counts as done once the page's composite disposable holds nothing.
 */
package com.torvero.liangouhunlian.mine;

import android.content.*;
import android.os.*;
import android.support.design.widget.*;
import android.support.v7.widget.*;
import android.view.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.contact.*;
import com.torvero.liangouhunlian.ui.home.*;
import com.torvero.liangouhunlian.ui.mine.*;
import com.torvero.liangouhunlian.ui.second.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserHomePageTest {

    /**
     * Uses the same bundle shape the mine tab sends; forgetStarted then drops whatever setup
     * started, so the first intent read afterwards is a tap's.
     */
    static UserHomePageActivity page(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        Intent intent = new Intent().putExtra("TAG_BUNDLE", bundle);
        UserHomePageActivity activity = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
        Mine.forgetStarted(activity);
        return activity;
    }

    /**
     * value is compared with equals against the extra as stored, so its type matters: the activity
     * type is passed as the int 3, ids as strings.
     */
    private static void opens(UserHomePageActivity page, int rowViewId, Class<?> screen, String key, Object value) {
        RecyclerView list = page.findViewById(R.id.lr_list);
        AppRule.row(list, 0).findViewById(rowViewId).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getBundleExtra("TAG_BUNDLE").get(key));
    }

    /** The own page from the mine tab: the profile, the four tabs with their rows, a course liked, the profile on the right. */
    @Test
    public void ownPageShowsProfileAndTabs() {
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        me.post("api/member/edit", "nickname", "阿明", "sex", "1", "birthday", "1990-01-01", "hometown", "浙江省,杭州市",
                "marriage", "1", "description", "喜欢读书");
        // One item per tab is posted before the page opens: a circle, a topic comment, a course
        // applied for and an activity applied for.
        me.post("api/circle/add", "content", "第一条圈子");
        me.post("api/topic/comment", "topic_id", "2", "content", "好话题");
        me.post("api/Knowledge/apply", "id", "4");
        me.post("api/activity/apply", "id", "3");
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.tv_name).performClick();
        UserHomePageActivity page = Mine.open(main, UserHomePageActivity.class).get();

        AppRule.waitFor(() -> "阿明".equals(AppRule.text(page.getWindow().getDecorView(), R.id.tv_name)));
        // Subtracts the birth year 1990 from the current year, so the check doesn't depend on when
        // it runs.
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990;
        assertEquals(age + "岁", AppRule.text(page.getWindow().getDecorView(), R.id.tv_age));
        // Only the province, the part before the comma of the stored hometown, is shown.
        assertEquals("浙江省", AppRule.text(page.getWindow().getDecorView(), R.id.tv_city));
        assertEquals("单身", AppRule.text(page.getWindow().getDecorView(), R.id.tv_marriage));
        assertEquals("喜欢读书", AppRule.text(page.getWindow().getDecorView(), R.id.tv_content));
        assertEquals(View.GONE, page.findViewById(R.id.tv_add).getVisibility());

        RecyclerView list = page.findViewById(R.id.lr_list);
        AppRule.waitFor(() -> Mine.count(list) == 1);
        assertEquals("第一条圈子", AppRule.text(AppRule.row(list, 0), R.id.tv_content));
        // The circle's id is read from the member circles API so the started intent can be matched
        // against it.
        opens(page, R.id.ll_main, CircleDetailsActivity.class, "id", me.post("api/member/circles", "uid", me.id, "page", "1")
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id"));

        TabLayout tabs = page.findViewById(R.id.tabLayout);
        tabs.getTabAt(3).select(); // left before its answer comes: its row stays out of the topics
        // Selected while tab 3's request is still out; after the wait, the single row shows that
        // the late answer did not add to the topics.
        tabs.getTabAt(1).select();
        AppRule.waitFor(() -> page.getCompositeDisposable().size() == 0);
        assertEquals(1, Mine.count(list));
        opens(page, R.id.cl_main, TopicDetailsActivity.class, "id", "2");

        tabs.getTabAt(2).select();
        AppRule.waitFor(() -> Mine.count(list) == 1);
        opens(page, R.id.cl_main, LoreDetailsActivity.class, "id", "4");
        // Liking the course must update both the row's count and the stored like_count.
        AppRule.row(list, 0).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> "1".equals(AppRule.text(AppRule.row(list, 0), R.id.tv_praise)));
        assertEquals(1, me.post("api/knowledge/detail", "id", "4").getJSONObject("data").getIntValue("like_count"));

        tabs.getTabAt(3).select();
        AppRule.waitFor(() -> Mine.count(list) == 1);
        opens(page, R.id.ll_back, ActionDetailsActivity.class, "type", 3);

        page.findViewById(R.id.head_vRight).performClick();
        Intent info = shadowOf(page).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(me.id, info.getBundleExtra("TAG_BUNDLE").getString("uid"));
    }

    /** Adding a friend: the cost is confirmed first and taken; a second request asks again and costs nothing; a visitor must log in. */
    @Test
    public void addFriendConfirmsCostThenAsksAgain() {
        AppRule.User other = new AppRule.User();
        other.post("api/member/edit", "nickname", "小红");
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        // Integral is read before any request, as the baseline for the 10-point cost.
        int points = me.post("api/member/info").getJSONObject("data").getIntValue("integral");
        UserHomePageActivity page = page(other.id);
        AppRule.waitFor(() -> page.findViewById(R.id.tv_add).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.tv_add).performClick();
        AppRule.waitFor(() -> Mine.dialog() instanceof com.torvero.liangouhunlian.ui.dialog.ConfirmDialog && Mine.dialog().isShowing());
        assertEquals("需消耗10积分将小红添加为好友", Mine.dialogText());
        Mine.dialog().findViewById(R.id.btn_confirm).performClick();
        AppRule.waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming deducts exactly the 10 points the dialog stated.
        assertEquals(points - 10, me.post("api/member/info").getJSONObject("data").getIntValue("integral"));

        page.findViewById(R.id.tv_add).performClick();
        // The second tap asks again with different wording; confirming must cost nothing and, per
        // the friend_message check, leaves the other user with one request, not two.
        assertEquals("是否再次添加小红为好友", Mine.dialogText());
        Mine.dialog().findViewById(R.id.btn_confirm).performClick();
        AppRule.waitFor(() -> "好友申请已重新发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(points - 10, me.post("api/member/info").getJSONObject("data").getIntValue("integral"));
        assertEquals(1, other.post("api/member/friend_message", "page", "1").getJSONObject("data").getJSONArray("data").size());

        // Clearing myShare leaves the app without the saved login, so the next page is opened as a
        // visitor's.
        com.torvero.liangouhunlian.common.MyApplication.myShare.clear();
        UserHomePageActivity visitor = page(other.id);
        AppRule.waitFor(() -> visitor.findViewById(R.id.tv_add).getVisibility() == View.VISIBLE);
        visitor.findViewById(R.id.tv_add).performClick();
        assertEquals("欢迎来到良偶", Mine.dialogText());
    }

    /** The circles tab is paged: ten rows, then the rest on load more, then the end. */
    @Test
    public void tabsArePaged() throws Exception {
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        // Eleven circles against pages of ten: page one holds ten, page two holds the eleventh,
        // and page three holds nothing.
        for (int i = 0; i < 11; i++) {
            me.post("api/circle/add", "content", "圈子" + i);
        }
        Bundle own = new Bundle();
        own.putString("uid", me.id);
        // Built directly with the controller kept, so the page can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<UserHomePageActivity> opened =
                Robolectric.buildActivity(UserHomePageActivity.class, new Intent().putExtra("TAG_BUNDLE", own)).setup();
        UserHomePageActivity page = opened.get();
        RecyclerView list = page.findViewById(R.id.lr_list);
        AppRule.waitFor(() -> Mine.count(list) == 10);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        AppRule.waitFor(() -> Mine.count(list) == 11);
        refresh.autoLoadMore();
        // The empty third page ends with this toast, leaves the rows at eleven and keeps the
        // screen open.
        AppRule.waitFor(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, Mine.count(list));
        assertFalse(page.isFinishing());

        // a refresh that fails leaves no rows of the emptied list to scroll to
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Measured and laid out so the list has a real height and scrollBy actually scrolls.
        list.layout(0, 0, 1080, 100);
        // The refresh fails inside AppRule.failing; scrolling far past the end of the emptied list
        // must not break the page before it settles.
        AppRule.failing(() -> {
            refresh.autoRefresh();
            list.scrollBy(0, 2000);
            AppRule.settled(page);
        });

        // back from the profile editor, which asks for a reload: the first ten circles, once
        com.torvero.liangouhunlian.common.MyApplication.getApp().putValue("refresh_data", true);
        // With refresh_data set, resuming reloads the list; ten rows show that the first page
        // replaced it once, not appended to it or doubled it.
        opened.pause().resume();
        AppRule.settled(page);
        assertEquals(10, Mine.count(list));

        // a refresh answered while the topics tab is being opened keeps its circles out of it
        refresh.autoRefresh();
        // A wall-clock pause, not a looper idle, lets the refresh's request finish off the main
        // thread while its result is still undelivered when the topics tab is chosen.
        Thread.sleep(1000);
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppRule.waitFor(() -> page.getCompositeDisposable().size() == 0);
        // The own user has no topics here, so any row would be a circle left over from the late
        // refresh.
        assertEquals(0, Mine.count(list));
    }
}
