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

    /** The credit score; friends' help with its total and the invite; the profile tasks leading on; the credit history by date. */
    @Test
    public void creditHelpTasksAndHistory() {
        String helper = Mine.account("王阿姨");
        String me = AppRule.loggedIn();
        Mine.as(helper, "index/index/friends/uid/" + Mine.id(me));
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.ll_reputation).performClick();
        ReputationActivity reputation = Mine.open(main, ReputationActivity.class).get();
        AppRule.waitFor(() -> "62.50".equals(Mine.text(reputation, R.id.tv_score)));

        reputation.findViewById(R.id.ll_help).performClick();
        FriendHelpActivity help = Mine.open(reputation, FriendHelpActivity.class).get();
        RecyclerView helpers = help.findViewById(R.id.r_list);
        AppRule.waitFor(() -> Mine.count(helpers) == 2);
        assertEquals("2.50", AppRule.text(Mine.row(helpers, 0), R.id.tv_num));
        assertEquals("王阿姨", AppRule.text(Mine.row(helpers, 1), R.id.tv_name));
        assertEquals("+2.50", AppRule.text(Mine.row(helpers, 1), R.id.tv_num));
        Mine.row(helpers, 0).findViewById(R.id.tv_invite).performClick();
        assertTrue(Mine.dialog() instanceof ShareDialog && Mine.dialog().isShowing());

        reputation.findViewById(R.id.ll_data).performClick();
        PerfectDataActivity data = Mine.open(reputation, PerfectDataActivity.class).get();
        AppRule.waitFor(() -> "+12".equals(Mine.text(data, R.id.tv_score)));
        assertEquals("(5%)", Mine.text(data, R.id.tv_persent));
        assertEquals("+10", Mine.text(data, R.id.tv_score1));
        assertEquals("(0%)", Mine.text(data, R.id.tv_complete));
        data.findViewById(R.id.ll_userinfo).performClick();
        Intent info = shadowOf(data).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(Mine.id(me), info.getBundleExtra("TAG_BUNDLE").getString("uid"));
        data.findViewById(R.id.ll_verify).performClick();
        assertEquals(VerifyActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());

        reputation.findViewById(R.id.ll_grow_up).performClick();
        GrowUpActivity grow = Mine.open(reputation, GrowUpActivity.class).get();
        RecyclerView days = grow.findViewById(R.id.r_list);
        AppRule.waitFor(() -> Mine.count(days) == 1);
        assertEquals("消费可获得信誉分 2.00￥=1信誉分", Mine.text(grow, R.id.tv_redit_title));
        RecyclerView day = Mine.row(days, 0).findViewById(R.id.r_list);
        assertEquals(1, Mine.count(day));
        assertEquals("亲友助力：王阿姨", AppRule.text(Mine.row(day, 0), R.id.tv_title));
        assertEquals("+2.50", AppRule.text(Mine.row(day, 0), R.id.tv_score));
    }
}
