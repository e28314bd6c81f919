/*
 * Tests the topics tab of the main screen and the per-category list it opens. The cases cover the
 * first page and the categories, paging to the end, refreshing, and the two tabs that ask a
 * visitor to log in. They also cover a category's own paged list and the browsed and answered tabs
 * of a logged-in user. The fixed counts and titles depend on the topics the server holds. Every
 * wait goes through TopicSupport.waitFor, so each step starts only after the screen's requests
 * end.
 */
package com.torvero.liangouhunlian.topic;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicListActivity;
import com.torvero.liangouhunlian.ui.second.fragment.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicTabTest {

    /** A visitor opens the topics tab: categories and the latest topics, paged and refreshed; the logged-in tabs ask for a login. */
    @Test
    public void topicsTab() {
        MainActivity main = AppRule.start().get();
        TopicFragment topics = TopicSupport.openTopics(main);
        RecyclerView list = topics.getView().findViewById(R.id.r_list);
        RecyclerView cats = topics.getView().findViewById(R.id.r_btn_list);
        // Row 0 of the list is not a topic, since titles are read from row 1 on. Eleven rows are
        // therefore ten topics plus that row, with three categories.
        TopicSupport.waitFor(main, () -> list.getAdapter().getItemCount() == 11 && cats.getAdapter().getItemCount() == 3);
        assertTrue(AppRule.texts(AppRule.row(list, 1)).contains("另一半的朋友圈你会在意吗？"));

        SmartRefreshLayout refresh = topics.getView().findViewById(R.id.refreshLayout);
        // The second page adds three topics (14 rows). A further load adds none and toasts
        // 已加载全部数据, leaving 14.
        refresh.autoLoadMore();
        TopicSupport.waitFor(main, () -> list.getAdapter().getItemCount() == 14);
        assertTrue(AppRule.texts(AppRule.row(list, 13)).contains("你理想中的另一半是什么样的？"));
        refresh.autoLoadMore();
        TopicSupport.waitFor(main, () -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, list.getAdapter().getItemCount());
        // A refresh goes back to the first page: 11 rows and 3 categories.
        refresh.autoRefresh();
        TopicSupport.waitFor(main, () -> list.getAdapter().getItemCount() == 11 && cats.getAdapter().getItemCount() == 3);

        TabLayout tabs = topics.getView().findViewById(R.id.tabLayout);
        // Tabs 1 and 2 need a login. For a visitor each shows the login dialog, and after it is
        // dismissed tab 0 stays selected with its 11 rows.
        for (int tab = 1; tab <= 2; tab++) {
            tabs.getTabAt(tab).select();
            AppRule.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
            assertEquals("欢迎来到良偶", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
            dialog.dismiss();
            assertEquals(0, tabs.getSelectedTabPosition());
            assertEquals(11, list.getAdapter().getItemCount());
        }
    }

    /** A category opens its own paged list, and a row opens the topic. */
    @Test
    public void categoryList() {
        MainActivity main = AppRule.start().get();
        TopicFragment topics = TopicSupport.openTopics(main);
        RecyclerView cats = topics.getView().findViewById(R.id.r_btn_list);
        TopicSupport.waitFor(main, () -> cats.getAdapter().getItemCount() == 3);
        // The first category opens TopicListActivity titled 情感话题.
        AppRule.row(cats, 0).findViewById(R.id.fl_main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());

        TopicListActivity cat = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        assertEquals("情感话题", ((TextView) cat.findViewById(R.id.base_header_title)).getText().toString());
        RecyclerView list = cat.findViewById(R.id.r_list);
        // The category list has no leading row: ten topics on page 1 and one more on page 2. An
        // empty third page toasts 暂无数据 rather than the tab's message, and a refresh returns to 10.
        TopicSupport.waitFor(cat, () -> list.getAdapter().getItemCount() == 10);
        assertFalse(AppRule.texts(AppRule.row(list, 0)).contains("周末你最喜欢做什么？"));
        SmartRefreshLayout refresh = cat.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        TopicSupport.waitFor(cat, () -> list.getAdapter().getItemCount() == 11);
        assertTrue(AppRule.texts(AppRule.row(list, 10)).contains("你理想中的另一半是什么样的？"));
        refresh.autoLoadMore();
        TopicSupport.waitFor(cat, () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, list.getAdapter().getItemCount());
        refresh.autoRefresh();
        TopicSupport.waitFor(cat, () -> list.getAdapter().getItemCount() == 10);

        // Row 1 of the category opens topic 12, whose id travels in the TAG_BUNDLE bundle.
        AppRule.row(list, 1).findViewById(R.id.cl_main).performClick();
        Intent open = shadowOf(cat).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getBundleExtra("TAG_BUNDLE").getString("id"));
    }

    /** Opening a topic puts it in 最近浏览; another user's reply to my comment puts its topic in 回应我的. */
    @Test
    public void browsedAndAnswered() {
        AppRule.User me = new AppRule.User();
        AppRule.User other = new AppRule.User();
        String comment = me.post("api/topic/comment", "topic_id", "6", "content", "我先说").getJSONObject("data").getString("id");
        other.post("api/topic/reply", "topic_id", "6", "comment_id", comment, "content", "同意", "reply_id", "");
        AppRule.login(me.phone, "123456");

        MainActivity main = AppRule.start().get();
        TopicFragment topics = TopicSupport.openTopics(main);
        RecyclerView list = topics.getView().findViewById(R.id.r_list);
        // Opening row 2 is what records that topic as browsed; the details screen is closed at
        // once.
        TopicDetailsActivity details = TopicSupport.openTopic(main, list, 2);
        details.finish();

        TabLayout tabs = topics.getView().findViewById(R.id.tabLayout);
        // Tab 2 then shows the leading row plus the browsed topic. Tab 1 shows the topic holding
        // the other user's reply, and tab 0 returns to its 11 rows.
        tabs.getTabAt(2).select();
        TopicSupport.waitFor(main, () -> list.getAdapter().getItemCount() == 2);
        List<String> browsed = AppRule.texts(AppRule.row(list, 1));
        assertTrue(browsed.toString(), browsed.contains("你相信一见钟情吗？"));
        tabs.getTabAt(1).select();
        TopicSupport.waitFor(main, () -> list.getAdapter().getItemCount() == 2
                && AppRule.texts(AppRule.row(list, 1)).contains("恋爱中最让你感动的小事"));
        tabs.getTabAt(0).select();
        TopicSupport.waitFor(main, () -> list.getAdapter().getItemCount() == 11);
    }
}
