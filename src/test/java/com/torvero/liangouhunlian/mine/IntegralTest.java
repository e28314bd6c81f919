/*
 * Robolectric tests of the points screens: the balance, the rules page, the history list and the
 * tasks list, each opened from the points screen or built directly. The first test reads a new
 * user's state. The second test creates extra point records through server posts before building
 * the history screen, then checks its paging through a failed load. The history groups rows by
 * date by hiding the time on later rows of the same day.
 */
package com.torvero.liangouhunlian.mine;

import android.support.v7.widget.*;
import android.view.*;
import android.webkit.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.mine.*;
import com.torvero.liangouhunlian.ui.mine.integral.*;
import com.torvero.liangouhunlian.ui.web.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.text.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralTest {

    /** The points, the rules page, the history grouped by date and the tasks. */
    @Test
    public void pointsRulesHistoryAndTasks() {
        AppRule.loggedIn();
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.ll_integral).performClick();
        MineIntegralActivity points = Mine.open(main, MineIntegralActivity.class).get();
        // A new logged-in user has 55 points, matching the two history rows below: +5 plus +50.
        assertEquals("55", AppRule.text(points.getWindow().getDecorView(), R.id.tv_integral));

        points.findViewById(R.id.ll_rule).performClick();
        ServiceAgreementWebActivity rules = Mine.open(points, ServiceAgreementWebActivity.class).get();
        assertEquals("积分规则", AppRule.text(rules.getWindow().getDecorView(), R.id.base_header_title));
        WebView web = rules.findViewById(R.id.bridge_webview);
        // The rules page loads its HTML asynchronously through `loadDataWithBaseURL`, so the test
        // waits until a load is recorded before reading it.
        AppRule.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("添加好友需消耗积分"));

        points.findViewById(R.id.ll_details).performClick();
        IntegralDetailsActivity details = Mine.open(points, IntegralDetailsActivity.class).get();
        RecyclerView history = details.findViewById(R.id.r_list);
        AppRule.waitFor(() -> Mine.count(history) == 2);
        View first = AppRule.row(history, 0);
        // The first row shows today's date as yyyy-MM-dd; the second row, from the same day, hides
        // `tv_time` so the date shows once per group.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AppRule.text(first, R.id.tv_time));
        assertEquals("每日登录", AppRule.text(first, R.id.tv_content));
        assertEquals("+5", AppRule.text(first, R.id.tv_num));
        assertEquals(View.GONE, AppRule.row(history, 1).findViewById(R.id.tv_time).getVisibility());
        assertEquals("+50", AppRule.text(AppRule.row(history, 1), R.id.tv_num));

        points.findViewById(R.id.ll_task).performClick();
        IntegralTaskActivity tasks = Mine.open(points, IntegralTaskActivity.class).get();
        RecyclerView list = tasks.findViewById(R.id.r_list);
        // Nine tasks are listed; row 6 is the finished registration task worth 50, and row 2 is
        // posting circles at 0 of 3.
        AppRule.waitFor(() -> Mine.count(list) == 9);
        assertEquals("注册送积分", AppRule.text(AppRule.row(list, 6), R.id.tv_title));
        assertEquals("已完成", AppRule.text(AppRule.row(list, 6), R.id.tv_state));
        assertEquals("50", AppRule.text(AppRule.row(list, 6), R.id.tv_integral));
        assertEquals("发布圈子获积分", AppRule.text(AppRule.row(list, 2), R.id.tv_title));
        assertEquals("未完成0/3", AppRule.text(AppRule.row(list, 2), R.id.tv_state));
    }

    /** The history is paged until all_page, a failed page asked for again, spent points shown with a minus. */
    @Test
    public void historyIsPagedToTheLastPage() {
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        // Three circles, two course applications, one activity application and three friend
        // requests add nine records to the two initial ones, 11 in all, so page 1 holds 10 and
        // page 2 holds 1.
        for (int i = 0; i < 3; i++) {
            me.post("api/circle/add", "content", "圈子" + i);
        }
        me.post("api/Knowledge/apply", "id", "1");
        me.post("api/Knowledge/apply", "id", "4");
        me.post("api/activity/apply", "id", "3");
        for (int i = 0; i < 3; i++) {
            AppRule.User friend = new AppRule.User();
            friend.post("api/member/edit", "nickname", "好友" + i);
            me.post("api/member/friend", "uid", friend.id);
        }
        IntegralDetailsActivity details = Robolectric.buildActivity(IntegralDetailsActivity.class).setup().get();
        RecyclerView history = details.findViewById(R.id.r_list);
        AppRule.waitFor(() -> Mine.count(history) == 10);
        // The newest record, a spend of 10, comes first with a minus sign.
        assertEquals("-10", AppRule.text(AppRule.row(history, 0), R.id.tv_num));
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = details.findViewById(R.id.refreshLayout);
        // After one failed load more, the next one asks for page 2 again and brings the 11th row,
        // the oldest, registration.
        AppRule.failedLoadMore(details, refresh);
        refresh.autoLoadMore();
        AppRule.waitFor(() -> Mine.count(history) == 11);
        assertEquals("注册赠送积分", AppRule.text(AppRule.row(history, 10), R.id.tv_content));
        // A further load more adds nothing once the last page has been loaded, so the count stays
        // 11.
        refresh.autoLoadMore();
        AppRule.idle();
        assertEquals(11, Mine.count(history));
    }
}
