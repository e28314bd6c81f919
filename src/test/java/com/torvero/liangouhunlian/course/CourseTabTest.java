/*
 * Robolectric tests that use the courses tab and a category list the way a user would. They reach
 * the list through Screens.coursesTab, read row texts through AppRule, tap rows, banner pages and
 * like buttons, and then check the adapters' counts and the intents the app starts. The static
 * helpers refresh, likes and liked are also called by MyCoursesTest on its own lists.
 * Screens.drain runs before each tap that Screens.next checks, because next takes the oldest
 * started activity that has not yet been taken.
 */
package com.torvero.liangouhunlian.course;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.LoreListActivity;
import com.torvero.liangouhunlian.ui.web.WebActivity;
import com.torvero.liangouhunlian.view.mzbanner.MZBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric shadows let the activities, views, toasts and drawables run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTabTest {

    /**
     * Walks up the list's parents to the enclosing SmartRefreshLayout. The precondition is that
     * such a layout exists above the list.
     */
    static SmartRefreshLayout refresh(RecyclerView list) {
        ViewParent p = list.getParent();
        while (!(p instanceof SmartRefreshLayout)) p = p.getParent();
        return (SmartRefreshLayout) p;
    }

    /**
     * Parses the row's praise count as an int. Text that is not a number throws
     * NumberFormatException.
     */
    static int likes(View row) {
        return Integer.parseInt(AppRule.text(row, R.id.tv_praise));
    }

    /**
     * Reads the resource id that the praise icon's drawable was created from, through its shadow.
     * Only the pressed icon counts as liked.
     */
    static boolean liked(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_praise)).getDrawable()).getCreatedFromResId() == R.mipmap.c_1_1_pressed;
    }

    /** Banner "2", the categories and ten courses; refresh reloads page 1, paging appends the rest (a failed page is asked for again); banners open by type. */
    @Test
    public void coursesTab() {
        // Row 0 holds the banner and the categories, so every count is one extra row plus the
        // courses: here a first page of ten.
        RecyclerView list = Screens.coursesTab();
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        assertEquals("写好交友自我介绍", AppRule.text(AppRule.row(list, 1), R.id.tv_title));
        assertEquals("￥0.00", AppRule.text(AppRule.row(list, 1), R.id.tv_price));
        // The category list is nested inside that first row, which is why findViewById on the
        // course list finds it.
        RecyclerView cats = list.findViewById(R.id.r_btn_list);
        assertEquals(3, cats.getAdapter().getItemCount());
        assertEquals("婚姻经营", AppRule.text(AppRule.row(cats, 1), R.id.tv_name));

        SmartRefreshLayout refresh = refresh(list);
        // The load-more below is the first one after failedLoadMore. The wait proves the page
        // still arrives.
        AppRule.failedLoadMore((BaseActivity) list.getContext(), refresh);
        refresh.autoLoadMore();
        // The second page adds one course, for 11 in all.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == 1 + 11);
        assertEquals("如何走出第一次约会的紧张", AppRule.text(AppRule.row(list, 11), R.id.tv_title));
        refresh.autoLoadMore();
        // Once every page is in, another load-more adds no rows and only raises this toast.
        AppRule.waitFor(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1 + 11, list.getAdapter().getItemCount());
        // autoLoadMore returns false because the layout refuses to start while it is marked as
        // having no more data.
        assertFalse(refresh.autoLoadMore());
        // Refresh drops the appended row and goes back to one extra row plus ten, and it clears
        // the no-more-data state, so autoLoadMore starts again.
        refresh.autoRefresh();
        AppRule.settled((BaseActivity) list.getContext());
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        assertEquals(3, cats.getAdapter().getItemCount());
        assertTrue(refresh.autoLoadMore());
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == 1 + 11);

        Screens.drain();
        // Row index and course id add up to 12, the same rule Screens.details uses: row 2 opens
        // course 10.
        AppRule.row(list, 2).findViewById(R.id.cl_main).performClick();
        assertEquals("10", Screens.next(LoreDetailsActivity.class).getBundleExtra("TAG_BUNDLE").getString("id"));
        AppRule.row(cats, 1).findViewById(R.id.cl_main).performClick();
        assertEquals("2", Screens.next(LoreListActivity.class).getBundleExtra("TAG_BUNDLE").getString("id"));

        // The ViewPager is the banner view's first child. instantiateItem builds each page's view
        // directly, so the test can click a page that is not on screen.
        ViewPager pager = (ViewPager) ((MZBannerView) list.findViewById(R.id.banner_normal)).getChildAt(0);
        PagerAdapter pages = pager.getAdapter();
        assertEquals(4, pages.getCount());
        ((View) pages.instantiateItem(pager, 1)).performClick();
        // Each banner page opens a different screen by its type: course details, event details
        // with type 1, or a web page.
        assertEquals("3", Screens.next(LoreDetailsActivity.class).getBundleExtra("TAG_BUNDLE").getString("id"));
        ((View) pages.instantiateItem(pager, 2)).performClick();
        assertEquals(1, Screens.next(ActionDetailsActivity.class).getBundleExtra("TAG_BUNDLE").getInt("type"));
        ((View) pages.instantiateItem(pager, 3)).performClick();
        assertEquals("http://127.0.0.1/about.html", Screens.next(WebActivity.class).getBundleExtra("TAG_BUNDLE").getString("url"));
    }

    /** A category opens LoreListActivity with that category's courses; a row opens its details. */
    @Test
    public void categoryList() {
        RecyclerView cats = Screens.coursesTab().findViewById(R.id.r_btn_list);
        Screens.drain();
        AppRule.row(cats, 1).findViewById(R.id.cl_main).performClick();
        LoreListActivity category = Screens.follow(LoreListActivity.class);
        // The category's name appears somewhere in the new screen's view tree.
        assertTrue(AppRule.texts(category.getWindow().getDecorView()).contains("婚姻经营"));
        RecyclerView list = category.findViewById(R.id.r_list);
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("与对方的父母相处", AppRule.text(AppRule.row(list, 0), R.id.tv_title));
        assertEquals("婚前必须聊清楚的五件事", AppRule.text(AppRule.row(list, 3), R.id.tv_title));
        // This category has a single page, so loading more leaves the four rows as they were.
        refresh(list).autoLoadMore();
        AppRule.settled(category);
        assertEquals(4, list.getAdapter().getItemCount());
        AppRule.row(list, 3).findViewById(R.id.cl_main).performClick();
        assertEquals("3", Screens.next(LoreDetailsActivity.class).getBundleExtra("TAG_BUNDLE").getString("id"));
    }

    /** Like and unlike a course in the tab and in a category list; the server keeps it. */
    @Test
    public void likeAndUnlike() {
        // Logs in before the tab opens, so the list is loaded for this user.
        AppRule.loggedIn();
        RecyclerView list = Screens.coursesTab();
        int before = likes(AppRule.row(list, 1));
        AppRule.row(list, 1).findViewById(R.id.ll_praise).performClick();
        // Waits for the icon to turn pressed before reading the count, which should then be one
        // higher.
        AppRule.waitFor(() -> liked(AppRule.row(list, 1)));
        assertEquals(before + 1, likes(AppRule.row(list, 1)));
        // Reloads page 1 from the server. The like and the count survive only if the server stored
        // them.
        refresh(list).autoRefresh();
        AppRule.settled((BaseActivity) list.getContext());
        assertTrue(liked(AppRule.row(list, 1)));
        assertEquals(before + 1, likes(AppRule.row(list, 1)));
        AppRule.row(list, 1).findViewById(R.id.ll_praise).performClick();
        // Unliking turns the icon back and restores the count read at the start.
        AppRule.waitFor(() -> !liked(AppRule.row(list, 1)));
        assertEquals(before, likes(AppRule.row(list, 1)));

        Screens.drain();
        // Category row 2 holds three courses, opened through the same drain-then-follow order.
        AppRule.row((RecyclerView) list.findViewById(R.id.r_btn_list), 2).findViewById(R.id.cl_main).performClick();
        RecyclerView catList = Screens.follow(LoreListActivity.class).findViewById(R.id.r_list);
        AppRule.waitFor(() -> catList.getAdapter().getItemCount() == 3);
        int count = likes(AppRule.row(catList, 0));
        AppRule.row(catList, 0).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> liked(AppRule.row(catList, 0)));
        assertEquals(count + 1, likes(AppRule.row(catList, 0)));
        AppRule.row(catList, 0).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> !liked(AppRule.row(catList, 0)));
        assertEquals(count, likes(AppRule.row(catList, 0)));
    }
}
