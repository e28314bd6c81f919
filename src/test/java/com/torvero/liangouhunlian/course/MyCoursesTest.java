/*
 * Robolectric tests of the two "mine" course lists, orders and collections. Each test first stores
 * eleven courses on the server through blocking ApiService calls. mineTab then walks from the main
 * screen to the list and returns only once the list's first ten rows are bound. pageLikeOpen runs
 * the checks both lists share, using CourseTabTest's refresh, likes and liked helpers.
 */
package com.torvero.liangouhunlian.course;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.fragment.FourthlyFragment;
import com.torvero.liangouhunlian.ui.mine.MineCollectActivity;
import com.torvero.liangouhunlian.ui.mine.MineOrderActivity;
import com.torvero.liangouhunlian.ui.mine.collect.CollectLoreFragment;
import com.torvero.liangouhunlian.ui.mine.order.LoreOrderFragment;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    /** mine → the screen of id, its second tab, once its first page has come. */
    static RecyclerView mineTab(int id, Class<? extends Activity> screen, Class<? extends Fragment> tab) {
        MainActivity main = AppRule.start().get();
        AppRule.settled(main);
        // Taps the fourth main tab, then idles and settles so FourthlyFragment is shown before its
        // entry is tapped.
        main.findViewById(R.id.main_tab_fourthly).performClick();
        AppRule.idle();
        AppRule.settled(main);
        // Clears earlier started activities so Screens.follow picks up the intent from the entry
        // tap below.
        Screens.drain();
        AppRule.shown(main, FourthlyFragment.class).getView().findViewById(id).performClick();
        Activity mine = Screens.follow(screen);
        AppRule.settled((com.torvero.liangouhunlian.common.BaseActivity) mine);
        ((TabLayout) mine.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Waits until the fragment is both shown and marked visible to the user, and only then
        // looks up its list.
        AppRule.waitFor(() -> AppRule.shown((android.support.v4.app.FragmentActivity) mine, tab) != null
                && AppRule.shown((android.support.v4.app.FragmentActivity) mine, tab).getUserVisibleHint());
        RecyclerView list = AppRule.shown((android.support.v4.app.FragmentActivity) mine, tab).getView().findViewById(R.id.r_list);
        // Ten rows form the first page; the eleventh comes from paging.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == 10);
        return list;
    }

    /** Paging on after a failed page, the last page appended, a like, a row opening its course. */
    static void pageLikeOpen(RecyclerView list) {
        assertEquals("写好交友自我介绍", AppRule.text(AppRule.row(list, 0), R.id.tv_title));
        // Arms a failed load-more before the real one, so the page must still arrive afterwards.
        AppRule.failedLoadMore((com.torvero.liangouhunlian.common.BaseActivity) list.getContext(), CourseTabTest.refresh(list));
        CourseTabTest.refresh(list).autoLoadMore();
        // Waits for any change rather than exactly 11, so a wrong count fails the assertion below
        // instead of timing out.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() != 10);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("如何走出第一次约会的紧张", AppRule.text(AppRule.row(list, 10), R.id.tv_title));
        // Row 10 is the last one. Its course opens with id "1", so the rows run from the highest
        // id down.
        int likes = CourseTabTest.likes(AppRule.row(list, 10));
        AppRule.row(list, 10).findViewById(R.id.ll_praise).performClick();
        AppRule.waitFor(() -> CourseTabTest.liked(AppRule.row(list, 10)));
        assertEquals(likes + 1, CourseTabTest.likes(AppRule.row(list, 10)));
        Screens.drain();
        AppRule.row(list, 10).findViewById(R.id.cl_main).performClick();
        assertEquals("1", Screens.next(LoreDetailsActivity.class).getBundleExtra("TAG_BUNDLE").getString("id"));
    }

    /** My course orders (mine → MineOrderActivity tab 2): paged, refresh reloads page 1 and pages on again, like, a row opens the course. */
    @Test
    public void myCourseOrders() {
        AppRule.loggedIn();
        // Applies for courses 1 to 11, blocking on each call so that every order exists before the
        // screen loads.
        for (int id = 1; id <= 11; id++) ApiUtil.getApiService().knowledge_apply(String.valueOf(id)).blockingFirst();
        RecyclerView list = mineTab(R.id.ll_order, MineOrderActivity.class, LoreOrderFragment.class);
        pageLikeOpen(list);
        CourseTabTest.refresh(list).autoRefresh();
        // Waits until the count is a multiple of 11 no longer: both an emptied list of 0 and the
        // old 11 keep waiting, while the reloaded 10 ends the wait.
        AppRule.waitFor(() -> list.getAdapter().getItemCount() % 11 != 0);
        AppRule.idle();
        assertEquals(10, list.getAdapter().getItemCount());
        // After the refresh, paging works again and appends the eleventh row.
        CourseTabTest.refresh(list).autoLoadMore();
        AppRule.waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    /** My collected courses (mine → MineCollectActivity tab 2): paged, like, a row opens the course. */
    @Test
    public void myCollectedCourses() {
        AppRule.loggedIn();
        // Collects courses 1 to 11, each with the second argument "2", before the screen opens.
        for (int id = 1; id <= 11; id++) ApiUtil.getApiService().action_collect(String.valueOf(id), "2").blockingFirst();
        pageLikeOpen(mineTab(R.id.ll_collection, MineCollectActivity.class, CollectLoreFragment.class));
    }
}
