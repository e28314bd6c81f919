/*
 * Walks the credit screens reached from the mine tab's reputation entry. A second user is named
 * and posts the friends path with the logged-in user's id, and that help later shows as a score in
 * the helper list and as the first credit history row. Each sub-screen is opened from
 * ReputationActivity with Mine.open, which removes the started intent, so later taps are read
 * without leftovers.
 */
package com.torvero.liangouhunlian.mine;

import android.content.*;
import android.support.v7.widget.*;
import android.view.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.dialog.*;
import com.torvero.liangouhunlian.ui.mine.*;
import com.torvero.liangouhunlian.ui.mine.reputation.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReputationTest {

    /** The credit score; friends' help with its total and the invite; the profile tasks leading on; the credit history by date, a failed page asked for again. */
    @Test
    public void creditHelpTasksAndHistory() {
        AppRule.User helper = new AppRule.User();
        helper.post("api/member/edit", "nickname", "王阿姨");
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        // Records the helper's help for me.id; this is what later shows as +2.50 in the helper
        // list and in the history.
        helper.post("index/index/friends/uid/" + me.id);
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.ll_reputation).performClick();
        ReputationActivity reputation = Mine.open(main, ReputationActivity.class).get();
        AppRule.waitFor(() -> "62.50".equals(AppRule.text(reputation.getWindow().getDecorView(), R.id.tv_score)));

        reputation.findViewById(R.id.ll_help).performClick();
        FriendHelpActivity help = Mine.open(reputation, FriendHelpActivity.class).get();
        RecyclerView helpers = help.findViewById(R.id.r_list);
        // Two rows are expected: row 0 is the invite row, with the total in tv_num and the invite
        // button, and row 1 is the helper.
        AppRule.waitFor(() -> Mine.count(helpers) == 2);
        assertEquals("2.50", AppRule.text(AppRule.row(helpers, 0), R.id.tv_num));
        assertEquals("王阿姨", AppRule.text(AppRule.row(helpers, 1), R.id.tv_name));
        assertEquals("+2.50", AppRule.text(AppRule.row(helpers, 1), R.id.tv_num));
        AppRule.row(helpers, 0).findViewById(R.id.tv_invite).performClick();
        // isShowing rules out a ShareDialog that was built but never shown.
        assertTrue(Mine.dialog() instanceof ShareDialog && Mine.dialog().isShowing());

        reputation.findViewById(R.id.ll_data).performClick();
        PerfectDataActivity data = Mine.open(reputation, PerfectDataActivity.class).get();
        AppRule.waitFor(() -> "+12".equals(AppRule.text(data.getWindow().getDecorView(), R.id.tv_score)));
        assertEquals("(5%)", AppRule.text(data.getWindow().getDecorView(), R.id.tv_persent));
        assertEquals("+10", AppRule.text(data.getWindow().getDecorView(), R.id.tv_score1));
        assertEquals("(0%)", AppRule.text(data.getWindow().getDecorView(), R.id.tv_complete));
        data.findViewById(R.id.ll_userinfo).performClick();
        // Each started intent is taken before the next tap, so the verify check reads only the
        // verify entry's screen.
        Intent info = shadowOf(data).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(me.id, info.getBundleExtra("TAG_BUNDLE").getString("uid"));
        data.findViewById(R.id.ll_verify).performClick();
        assertEquals(VerifyActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());

        // Ten consumption rows for me.id, all dated now; with the help entry that makes eleven
        // entries on one day, so the history shows a single day group whose first page holds ten
        // and whose second page brings the eleventh.
        AppRule.stored("creditLog", rows -> {
            for (int i = 0; i < 10; i++) {
                rows.add(new com.alibaba.fastjson.JSONObject().fluentPut("uid", me.id).fluentPut("note", "消费")
                        .fluentPut("credit", "1").fluentPut("create_time", System.currentTimeMillis()));
            }
            return null;
        });
        reputation.findViewById(R.id.ll_grow_up).performClick();
        GrowUpActivity grow = Mine.open(reputation, GrowUpActivity.class).get();
        RecyclerView days = grow.findViewById(R.id.r_list);
        AppRule.waitFor(() -> Mine.count(days) == 1);
        assertEquals("消费可获得信誉分 2.00￥=1信誉分", AppRule.text(grow.getWindow().getDecorView(), R.id.tv_redit_title));
        RecyclerView day = AppRule.row(days, 0).findViewById(R.id.r_list);
        assertEquals(10, Mine.count(day));
        // Within the day, the help entry comes before the stored consumption rows.
        assertEquals("亲友助力：王阿姨", AppRule.text(AppRule.row(day, 0), R.id.tv_title));
        assertEquals("+2.50", AppRule.text(AppRule.row(day, 0), R.id.tv_score));
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = grow.findViewById(R.id.refreshLayout);
        // AppRule.failedLoadMore runs a load-more that fails; the autoLoadMore after it must still
        // reach eleven rows, which shows the failed page was asked for again rather than skipped.
        AppRule.failedLoadMore(grow, refresh);
        refresh.autoLoadMore();
        // The inner list is looked up again from row 0 instead of reusing day, because the row can
        // be rebound with fresh views when the page arrives.
        AppRule.waitFor(() -> Mine.count(AppRule.row(days, 0).findViewById(R.id.r_list)) == 11);
    }
}
