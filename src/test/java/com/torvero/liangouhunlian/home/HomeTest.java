/*
 * Robolectric tests of the main screen's home tab, its banner and the screens it opens. Before
 * each test, visitor empties the stored shares, so each test starts logged out unless it calls
 * AppRule.loggedIn. Position 0 of lr_list is not a data row, so counts are checked as 1 plus the
 * rows and rows are read from position 1. The helpers start the main screen and wait for data,
 * switch list tabs, follow or read the Intent the app last started, and fetch the server's rows
 * for comparison. Several helpers poll with AppRule.waitFor because the lists are filled
 * asynchronously.
 */
package com.torvero.liangouhunlian.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.alibaba.fastjson.JSONArray;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.home.UserHomePageActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.ui.web.WebActivity;
import com.torvero.liangouhunlian.view.mzbanner.MZBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.torvero.liangouhunlian.AppRule.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banner, four paged lists, opening rows and banners, likes, topic comment counts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Clearing myShare removes USER_DATA and anything else stored, including a login left over
     * from an earlier test.
     */
    @Before
    public void visitor() {
        MyApplication.myShare.clear();
    }

    /**
     * Starts the app's main screen and returns once lr_list holds more than the single non-data
     * item, meaning the first page has arrived.
     */
    static MainActivity main() {
        MainActivity main = AppRule.start().get();
        RecyclerView list = main.findViewById(R.id.lr_list);
        AppRule.waitFor(() -> list.getAdapter().getItemCount() > 1);
        return main;
    }

    /** Taps the home tab's list tab at index i and waits for its first page. */
    static RecyclerView tab(Activity main, int i) {
        // The TabLayout's first child holds the tab views, and clicking the one at index i
        // switches lr_list to that list. The wait also requires the main screen not to be
        // finishing.
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        RecyclerView list = main.findViewById(R.id.lr_list);
        AppRule.waitFor(() -> list.getAdapter().getItemCount() > 1 && !main.isFinishing());
        return list;
    }

    /** The screen the app opened last, set up from the Intent it started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The activity is built and set up from the very Intent the app started, so it receives
        // the bundle the app sent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The id of the first row the server lists. */
    static String first(String path, String... form) {
        // Posts the form to the path and returns the id of element 0 in data.data.
        return AppRule.post(path, form).getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** The screen the app opened last, and the value under the key of the Bundle it was given. */
    static String opened(Activity from, String key) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Cuts the class name down to its last segment and appends the bundle's value, for example
        // "LoreDetailsActivity 7" when the id is 7.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + intent.getBundleExtra(BaseActivity.TAG_BUNDLE).get(key);
    }

    /**
     * Polls until the window's joined texts contain the given text.
     */
    static void shows(Activity activity, String text) {
        AppRule.waitFor(() -> AppRule.texts(activity.getWindow().getDecorView()).toString().contains(text));
    }

    @Test
    public void bannerAndFourListsPageRefreshAndEnd() throws Exception {
        // Twelve registrations give the users list on tab 3 more than ten rows, so it has a second
        // page.
        for (int i = 0; i < 12; i++) {
            AppRule.register(AppRule.newPhone(), "123456");
        }
        MainActivity main = main();
        ViewPager pager = (ViewPager) ((MZBannerView) main.findViewById(R.id.banner_normal)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        RecyclerView list = main.findViewById(R.id.lr_list);
        assertFalse(AppRule.text(row(list, 1), R.id.tv_content_1).isEmpty());
        assertFalse(AppRule.text(row(tab(main, 1), 1), R.id.tv_title).isEmpty());
        assertFalse(AppRule.text(row(tab(main, 2), 1), R.id.tv_title).isEmpty());

        RecyclerView users = tab(main, 3);
        // 1 + 10 is the non-data item plus one page of ten users.
        assertEquals(1 + 10, users.getAdapter().getItemCount());
        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        AppRule.failedLoadMore(main, refresh);
        int before = 0;
        // autoLoadMore returns true while a load can start. before keeps the count taken before
        // the last load, so the equality below shows that the final load added nothing and was
        // followed by the end toast.
        while (refresh.autoLoadMore()) {
            before = users.getAdapter().getItemCount();
            AppRule.settled(main);
        }
        assertTrue(before > 11);
        // Row 11, the first row of page 2, must show the first nickname that home_news returns for
        // page 2 when its first argument is empty.
        assertEquals(com.torvero.liangouhunlian.retrofit.ApiUtil.getApiService().home_news("", 2).blockingFirst().getData()
                .getJSONArray("data").getJSONObject(0).getString("nickname"), AppRule.text(row(users, 11), R.id.tv_name));
        assertEquals(before, users.getAdapter().getItemCount());
        assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());

        // After loading to the end, a refresh must go back to a single page, and loading more must
        // work again.
        assertTrue(refresh.autoRefresh());
        AppRule.settled(main);
        assertEquals(1 + 10, users.getAdapter().getItemCount());
        assertTrue(refresh.autoLoadMore());
        AppRule.waitFor(() -> users.getAdapter().getItemCount() > 11);

        // 内容推荐 is tapped while a refresh of 新人报道 is answered but not yet shown
        AppRule.settled(main);
        assertTrue(refresh.autoRefresh());
        // The sleep gives the users refresh time to be answered before the tab tap. Once no
        // subscription is pending, the list must hold page 1 of the courses, not the users rows.
        Thread.sleep(1000);
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1).performClick();
        AppRule.waitFor(() -> main.getCompositeDisposable().size() == 0);
        assertEquals(1 + AppRule.post("api/home/knowledge", "page", "1").getJSONObject("data").getJSONArray("data").size(),
                list.getAdapter().getItemCount());
    }

    @Test
    public void rowsAndBannersOpenTheirScreens() {
        AppRule.register(AppRule.newPhone(), "123456");
        MainActivity main = main();
        RecyclerView list = main.findViewById(R.id.lr_list);
        // The first event row's title must appear on the details screen it opens.
        String title = AppRule.text(row(list, 1), R.id.tv_content_1);
        row(list, 1).findViewById(R.id.ll_back).performClick();
        shows(follow(main, ActionDetailsActivity.class), title);
        // the course screen is not set up here: its audio needs a player Robolectric lacks
        tab(main, 1);
        row(list, 1).findViewById(R.id.cl_main).performClick();
        assertEquals("LoreDetailsActivity " + first("api/home/knowledge", "page", "1"), opened(main, "id"));
        // The topic row's comment count appears in parentheses on the topic's details screen.
        title = "(" + AppRule.text(row(tab(main, 2), 1), R.id.iv_num) + ")";
        row(list, 1).findViewById(R.id.cl_main).performClick();
        shows(follow(main, TopicDetailsActivity.class), title);
        title = AppRule.text(row(tab(main, 3), 1), R.id.tv_name);
        row(list, 1).findViewById(R.id.cl_main).performClick();
        shows(follow(main, UserHomePageActivity.class), title);

        // the banner's pages: an event, a topic, a web page and a course (data.json, top 1)
        ViewPager pager = (ViewPager) ((MZBannerView) main.findViewById(R.id.banner_normal)).getChildAt(0);
        // Each entry is a screen class followed by one key=value from its bundle. The key is cut
        // out between the space and the "=", for example "type" for the first entry.
        String[] expected = {ActionDetailsActivity.class.getName() + " type=1", TopicDetailsActivity.class.getName() + " id=1",
                WebActivity.class.getName() + " url=http://127.0.0.1/about.html", LoreDetailsActivity.class.getName() + " id=2"};
        for (int i = 0; i < expected.length; i++) {
            // The page is set without animation, and row(list, 0) lays the banner out. The pager
            // keeps neighbouring pages as children too, so only the child whose left edge equals
            // the scroll offset, the one shown, is clicked.
            pager.setCurrentItem(i, false);
            row(list, 0);
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    pager.getChildAt(c).performClick();
                }
            }
            Intent intent = shadowOf(main).getNextStartedActivity();
            Bundle bundle = intent.getBundleExtra(BaseActivity.TAG_BUNDLE);
            String key = expected[i].substring(expected[i].indexOf(' ') + 1, expected[i].indexOf('='));
            assertEquals(expected[i], intent.getComponent().getClassName() + " " + key + "=" + bundle.get(key));
        }
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, so the like icon can
     * be compared with mipmap ids.
     */
    static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeAndUnlikeACourseVisitorGetsLogin() {
        RecyclerView list = tab(main(), 1);
        String count = AppRule.text(row(list, 1), R.id.tv_praise);
        // A visitor's tap on like opens a ConfirmDialog and leaves the count unchanged.
        row(list, 1).findViewById(R.id.ll_praise).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        AppRule.idle();
        assertEquals(count, AppRule.text(row(list, 1), R.id.tv_praise));

        // After logging in, a new main screen is started. A first tap raises the count by one and
        // switches to the pressed icon, and a second tap undoes both.
        AppRule.loggedIn();
        RecyclerView mine = tab(main(), 1);
        int n = Integer.parseInt(AppRule.text(row(mine, 1), R.id.tv_praise));
        assertEquals(R.mipmap.c_1_1_normal, icon(row(mine, 1), R.id.iv_praise));
        row(mine, 1).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> AppRule.text(row(mine, 1), R.id.tv_praise).equals(String.valueOf(n + 1)));
        assertEquals(R.mipmap.c_1_1_pressed, icon(row(mine, 1), R.id.iv_praise));
        row(mine, 1).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> AppRule.text(row(mine, 1), R.id.tv_praise).equals(String.valueOf(n)));
        assertEquals(R.mipmap.c_1_1_normal, icon(row(mine, 1), R.id.iv_praise));
    }

    @Test
    public void topicCommentCountFollowsTheDetails() {
        AppRule.loggedIn();
        MainActivity main = main();
        RecyclerView list = tab(main, 2);
        int n = Integer.parseInt(AppRule.text(row(list, 1), R.id.iv_num));
        row(list, 1).findViewById(R.id.cl_main).performClick();
        TopicDetailsActivity details = follow(main, TopicDetailsActivity.class);
        shows(details, "(" + n + ")");
        AppRule.waitFor(() -> details.getCompositeDisposable().size() == 0); // the layout shows "(0)" before the details come
        EditText comment = details.findViewById(R.id.et_comment);
        comment.setText("说得真好");
        // IME_ACTION_SEND on the comment field submits the comment. The details screen then shows
        // n+1, and the home row in the main screen behind it must also change to n+1.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shows(details, "(" + (n + 1) + ")");
        AppRule.waitFor(() -> AppRule.text(row(list, 1), R.id.iv_num).equals(String.valueOf(n + 1)));
    }

    @Test
    public void scrolledCourseRowsShowTheirOwnTags() {
        RecyclerView list = tab(main(), 1);
        JSONArray courses = AppRule.post("api/home/knowledge", "page", "1").getJSONObject("data").getJSONArray("data");
        list.setItemViewCacheSize(0); // rows scrolled off are bound again to other rows at once
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and laid out in a fixed 480 by 300 box, so only a few
            // rows exist at once and their views are reused for later positions.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 300);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            List<String> shown = new ArrayList<>();
            // The visible tag views, joined with commas, must equal the tag string of course i-1,
            // because position 0 of the list is not a course.
            for (int id : new int[]{R.id.tv_tag_1, R.id.tv_tag_2, R.id.tv_tag_3, R.id.tv_tag_4}) {
                if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                    shown.add(AppRule.text(row, id));
                }
            }
            assertEquals(courses.getJSONObject(i - 1).getString("tag"), String.join(",", shown));
        }
    }
}
