/*
 * Robolectric tests drive search from the home list's first row and from the second tab, then
 * check each result screen's tabs, likes, comment counts, paging toasts and the web screen.
 * `search()` types words into the search screen and taps search. `tab()` picks a result tab and
 * waits until its request has finished and rows are shown. Each test first clears `myShare`, then
 * creates its data on the server through `ApiUtil` or `AppRule` posts before any screen loads.
 * This order lets the screens' first requests already see that data.
 */
package com.torvero.liangouhunlian.home;

import android.app.Activity;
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
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.contact.CircleDetailsActivity;
import com.torvero.liangouhunlian.ui.fragment.FourthlyFragment;
import com.torvero.liangouhunlian.ui.fragment.SecondFragment;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.home.SearchActivity;
import com.torvero.liangouhunlian.ui.home.SearchResultActivity;
import com.torvero.liangouhunlian.ui.second.SecondSearchResultActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.ui.web.WebActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.torvero.liangouhunlian.home.HomeTest.first;
import static com.torvero.liangouhunlian.home.HomeTest.follow;
import static com.torvero.liangouhunlian.home.HomeTest.opened;
import static com.torvero.liangouhunlian.home.HomeTest.shows;
import static com.torvero.liangouhunlian.AppRule.row;
import static com.torvero.liangouhunlian.AppRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from home and from the courses and topics tab, its results, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs before every test, so each one starts from an empty `myShare`; tests that need a
     * signed-in user call `AppRule.loggedIn()` themselves.
     */
    @Before
    public void visitor() {
        MyApplication.myShare.clear();
    }

    /** Types the words into the search screen and taps 搜索. */
    static void search(SearchActivity search, String words) {
        ((EditText) search.findViewById(R.id.et_search)).setText(words);
        // The text is set before the click because the click reads `et_search`; with "" the screen
        // shows the empty-content toast and starts no activity, as the first test checks.
        search.findViewById(R.id.tv_search).performClick();
    }

    /** Taps the result tab at index i and waits for its first page (or its answer). */
    static RecyclerView tab(Activity results, int i) {
        // The `TabLayout`'s first child is the strip that holds one view per tab, so
        // `getChildAt(0).getChildAt(i)` is the view of tab i, and clicking it selects that tab.
        TabLayout tabs = results.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        RecyclerView list = results.findViewById(R.id.r_list);
        // Both conditions are needed: an empty composite disposable means no request of this
        // activity is still pending, and a nonzero count means a page has arrived; the count alone
        // could pass while the new tab's request is still in flight.
        AppRule.waitFor(() -> ((BaseActivity) results).getCompositeDisposable().size() == 0
                && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void searchFromHomeWithAHotWordOrTypedText() {
        // Row 0 of `lr_list` holds both the search entry `ll_search` and the banner used in the
        // web page test.
        MainActivity main = HomeTest.main();
        row(main.findViewById(R.id.lr_list), 0).findViewById(R.id.ll_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        TagFlowLayout tags = search.findViewById(R.id.id_flowlayout);
        // Hot words arrive asynchronously, so the tags are read only once the flow layout has
        // children; the list is compared in server order.
        AppRule.waitFor(() -> tags.getChildCount() > 0);
        assertEquals("[交友, 约会, 徒步, 读书, 婚姻]", AppRule.texts(tags).toString());

        // An empty search must only toast and start nothing, so `getNextStartedActivity` is null
        // here.
        search(search, "");
        assertEquals("搜索的内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        // Child 3 of the tags is 读书 (0 交友, 1 约会, 2 徒步, 3 读书); a tag opens the results directly
        // with content 读书 and type 1 in the `TAG_BUNDLE` bundle.
        tags.getChildAt(3).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("读书 1", intent.getBundleExtra(BaseActivity.TAG_BUNDLE).getString("content")
                + " " + intent.getBundleExtra(BaseActivity.TAG_BUNDLE).getInt("type"));
        // A typed search carries its word into the results screen, where it shows in that screen's
        // own `et_search`.
        search(search, "徒步");
        SearchResultActivity results = follow(search, SearchResultActivity.class);
        assertEquals("徒步", ((TextView) results.findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void fiveResultTabsOpenLikeAndFollowCommentCounts() throws Exception {
        // A new phone makes the nickname "爱聊天" plus that phone unique, so the user search at the
        // next steps matches exactly one row, as checked after it loads.
        String other = AppRule.newPhone();
        AppRule.register(other, "123456");
        AppRule.login(other, "123456");
        ApiUtil.getApiService().member_edit(Collections.singletonMap("nickname", "爱聊天" + other)).blockingFirst();
        // Both circles are created by the other user and both contain 聊, so the circles tab of the
        // later 聊 search has matches; the one added last is expected at the top.
        ApiUtil.getApiService().circle_add("聊聊旅行", "").blockingFirst();
        ApiUtil.getApiService().circle_add("周末一起聊聊天", "").blockingFirst();
        // Returns the session to the test's own user after the setup calls made as the other user,
        // before the main screen is built.
        AppRule.loggedIn();
        MainActivity main = HomeTest.main();
        row(main.findViewById(R.id.lr_list), 0).findViewById(R.id.ll_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        search(search, "爱聊天" + other);
        SearchResultActivity results = follow(search, SearchResultActivity.class);
        RecyclerView list = results.findViewById(R.id.r_list);
        AppRule.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // After the first page shows, idling lets any further work settle, so the count of exactly
        // 1 is not read mid-update.
        AppRule.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.cl_main).performClick();
        // The expected uid is the other user's id, read by logging in as that user again and
        // taking `data.id`; `opened` must report the user page with that uid.
        assertEquals("UserHomePageActivity " + AppRule.post("api/member/login", "phone", other, "password", "123456")
                .getJSONObject("data").getString("id"), opened(results, "uid"));

        // the other tabs search "聊"
        results.finish();
        // The search screen is still open beneath, so a second search from it opens a fresh
        // results screen.
        search(search, "聊");
        results = follow(search, SearchResultActivity.class);
        // Tab 1 lists circles; the new circle starts with 0 likes and 0 comments, so the like and
        // the comment each raise their count to 1.
        RecyclerView circles = tab(results, 1);
        View post = row(circles, 0);
        assertEquals("周末一起聊聊天", text(post, R.id.tv_content));
        assertEquals("0", text(post, R.id.tv_praise));
        post.findViewById(R.id.ll_praise).performClick();
        // Row 0 is fetched again inside the wait rather than reusing `post`, since the adapter may
        // bind a new view when the count changes.
        AppRule.waitFor(() -> text(row(circles, 0), R.id.tv_praise).equals("1"));
        row(circles, 0).findViewById(R.id.ll_main).performClick();
        // Sending with `IME_ACTION_SEND` posts the comment from the detail screen, and the results
        // row beneath must show `tv_num` 1 without a manual refresh.
        CircleDetailsActivity circle = follow(results, CircleDetailsActivity.class);
        shows(circle, "(0)");
        EditText comment = circle.findViewById(R.id.et_comment);
        comment.setText("一起去");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRule.waitFor(() -> text(row(circles, 0), R.id.tv_num).equals("1"));
        // a refresh that fails leaves no rows of the emptied list to scroll to
        SmartRefreshLayout refresh = results.findViewById(R.id.refreshLayout);
        // Measuring and laying out the list at 1080 by 100 gives it a size and child positions, so
        // the later `scrollBy` acts on a laid-out view.
        circles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        circles.layout(0, 0, 1080, 100);
        // `results` is reassigned earlier in the test and so cannot be used in the lambda; `shown`
        // is an effectively final copy.
        SearchResultActivity shown = results;
        AppRule.failing(() -> {
            refresh.autoRefresh();
            circles.scrollBy(0, 2000);
            AppRule.settled(shown);
        });
        assertEquals(0, circles.getAdapter().getItemCount());

        // the topics tab is left before its answer comes: its rows stay out of the courses tab
        ((ViewGroup) ((TabLayout) results.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(3).performClick();
        // Tab 2 is chosen right after tab 3; its row count must equal the size of the server's
        // type 2, page 1 data for 聊, and any topic rows mixed in would break that equality.
        RecyclerView courses = tab(results, 2);
        assertEquals(AppRule.post("api/home/search", "type", "2", "keyword", "聊", "page", "1").getJSONObject("data")
                .getJSONArray("data").size(), courses.getAdapter().getItemCount());
        // The starting likes are read from the screen, so the check holds whatever count the
        // course already had; one tap must add exactly one.
        int likes = Integer.parseInt(text(row(courses, 0), R.id.tv_praise));
        row(courses, 0).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> text(row(courses, 0), R.id.tv_praise).equals(String.valueOf(likes + 1)));
        row(courses, 0).findViewById(R.id.cl_main).performClick();
        // `first` gives the id of the first type 2 result for the same keyword and page, which the
        // course detail must be opened with.
        assertEquals("LoreDetailsActivity " + first("api/home/search", "type", "2", "keyword", "聊", "page", "1"),
                opened(results, "id"));

        RecyclerView topics = tab(results, 3);
        // Tab 3 lists topics whose `iv_num` is the comment count n; the detail header shows "(n)",
        // and a sent comment must raise the row to n + 1.
        int n = Integer.parseInt(text(row(topics, 0), R.id.iv_num));
        row(topics, 0).findViewById(R.id.cl_main).performClick();
        TopicDetailsActivity topic = follow(results, TopicDetailsActivity.class);
        shows(topic, "(" + n + ")");
        comment = topic.findViewById(R.id.et_comment);
        comment.setText("同感");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRule.waitFor(() -> text(row(topics, 0), R.id.iv_num).equals(String.valueOf(n + 1)));

        // Tab 4 lists events; tapping `ll_back` opens the event detail, which must show the row's
        // `tv_content_1` title.
        RecyclerView events = tab(results, 4);
        String title = text(row(events, 0), R.id.tv_content_1);
        row(events, 0).findViewById(R.id.ll_back).performClick();
        shows(follow(results, ActionDetailsActivity.class), title);
    }

    @Test
    public void resultsPageOnceAndSayWhenAllAreLoaded() {
        // Eleven new users give the 用户 search more matches than one page of 10 holds, which the
        // count above 10 after loading confirms.
        for (int i = 0; i < 11; i++) {
            AppRule.register(AppRule.newPhone(), "123456");
        }
        MainActivity main = HomeTest.main();
        row(main.findViewById(R.id.lr_list), 0).findViewById(R.id.ll_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        search(search, "用户");
        SearchResultActivity results = follow(search, SearchResultActivity.class);
        RecyclerView list = results.findViewById(R.id.r_list);
        AppRule.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        SmartRefreshLayout refresh = results.findViewById(R.id.refreshLayout);
        // Pages are loaded until the 已加载全部数据 toast appears; each `autoLoadMore` must start, and
        // `settled` waits for its answer before the toast is read again.
        while (!"已加载全部数据".equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue(refresh.autoLoadMore());
            AppRule.settled(results);
        }
        assertTrue(list.getAdapter().getItemCount() > 10);
        // A refresh replaces the list with the first page only, so the count falls back to 10
        // instead of keeping the loaded pages.
        refresh.autoRefresh();
        AppRule.settled(results);
        assertEquals(10, list.getAdapter().getItemCount());

        search(search, "没有这样的人");
        results = follow(search, SearchResultActivity.class);
        // A keyword with no match yields the 暂无数据 toast rather than rows.
        AppRule.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchCoursesAndTopicsFromTheSecondTab() {
        AppRule.loggedIn();
        MainActivity main = HomeTest.main();
        main.findViewById(R.id.main_tab_second).performClick();
        // Idling after switching tabs lets the `SecondFragment` attach, so `shown(...).getView()`
        // has a view to search.
        AppRule.idle();
        View second = AppRule.shown(main, SecondFragment.class).getView();
        second.findViewById(R.id.ll_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        // With the second tab's first inner tab selected, the search opens
        // `SecondSearchResultActivity` listing courses; 沟通 has 3 matches.
        search(search, "沟通");
        SecondSearchResultActivity courses = follow(search, SecondSearchResultActivity.class);
        RecyclerView list = courses.findViewById(R.id.r_list);
        AppRule.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        int likes = Integer.parseInt(text(row(list, 0), R.id.tv_praise));
        row(list, 0).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> text(row(list, 0), R.id.tv_praise).equals(String.valueOf(likes + 1)));
        row(list, 0).findViewById(R.id.cl_main).performClick();
        // The expected id is the first type 2 result for 沟通, so this screen searches the same
        // course data as the home courses tab.
        assertEquals("LoreDetailsActivity " + first("api/home/search", "type", "2", "keyword", "沟通", "page", "1"),
                opened(courses, "id"));
        SmartRefreshLayout refresh = courses.findViewById(R.id.refreshLayout);
        // All 3 matches fit on one page, so loading more answers 暂无数据 and the 3 rows already shown
        // stay.
        assertTrue(refresh.autoLoadMore());
        AppRule.settled(courses);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());

        TabLayout tabs = second.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        second.findViewById(R.id.ll_search).performClick();
        search = follow(main, SearchActivity.class);
        search(search, "聊");
        SecondSearchResultActivity topics = follow(search, SecondSearchResultActivity.class);
        RecyclerView found = topics.findViewById(R.id.r_list);
        AppRule.waitFor(() -> found.getAdapter().getItemCount() > 0);
        assertEquals(3, found.getAdapter().getItemCount());
        String count = "(" + text(row(found, 0), R.id.iv_num) + ")";
        row(found, 0).findViewById(R.id.cl_main).performClick();
        shows(follow(topics, TopicDetailsActivity.class), count);
    }

    @Test
    public void webPageShowsGivenTitleOrItsOwn() {
        MainActivity main = HomeTest.main();
        View banner = row(main.findViewById(R.id.lr_list), 0).findViewById(R.id.banner_normal);
        // The banner's first child is its `ViewPager`; item 2 is selected without animation so the
        // pager jumps straight to it.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((ViewGroup) banner).getChildAt(0);
        pager.setCurrentItem(2, false);
        row(main.findViewById(R.id.lr_list), 0);
        for (int c = 0; c < pager.getChildCount(); c++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen; only
            // that page is clicked, opening its link.
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                pager.getChildAt(c).performClick();
            }
        }
        WebActivity web = follow(main, WebActivity.class);
        android.webkit.WebView view = web.findViewById(R.id.bridge_webview);
        // The banner's link is loaded into `bridge_webview`, and a title received from the page
        // becomes the header title.
        assertEquals("http://127.0.0.1/about.html", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "关于我们");
        assertEquals("关于我们", text(web.getWindow().getDecorView(), R.id.base_header_title));

        AppRule.loggedIn();
        main = HomeTest.main();
        // The fourth tab's `ll_kefu` opens the web screen with the fixed title 联系客服 over an https
        // address.
        main.findViewById(R.id.main_tab_fourthly).performClick();
        AppRule.idle();
        AppRule.shown(main, FourthlyFragment.class).getView().findViewById(R.id.ll_kefu).performClick();
        web = follow(main, WebActivity.class);
        view = web.findViewById(R.id.bridge_webview);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://"));
        assertEquals("联系客服", text(web.getWindow().getDecorView(), R.id.base_header_title));
        // The chrome client is called only when one is set; either way the fixed title must stay,
        // not be replaced by the page's own.
        if (shadowOf(view).getWebChromeClient() != null) {
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面");
        }
        assertEquals("联系客服", text(web.getWindow().getDecorView(), R.id.base_header_title));
    }
}
