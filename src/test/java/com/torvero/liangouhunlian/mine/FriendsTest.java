package com.torvero.liangouhunlian.mine;

import android.content.*;
import android.support.design.widget.*;
import android.support.v7.widget.*;
import android.view.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.home.*;
import com.torvero.liangouhunlian.ui.mine.*;
import com.torvero.liangouhunlian.ui.mine.friends.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** Makes the two users friends: a request and its acceptance. */
    static void befriend(String from, String to) {
        Mine.as(from, "api/member/friend", "uid", Mine.id(to));
        String request = Mine.as(to, "api/member/friend_message", "page", "1").getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getString("id");
        Mine.as(to, "api/member/agree", "id", request, "type", "1");
    }

    private static RecyclerView tab(MineFriendsActivity friends, int index) {
        ((TabLayout) friends.findViewById(R.id.tabLayout)).getTabAt(index).select();
        AppRule.idle();
        for (android.support.v4.app.Fragment f : friends.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsListFragment && f.getArguments().getInt(FriendsListFragment.ARGS_PAGE) == index + 1) {
                return f.getView().findViewById(R.id.r_list);
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** 我的好友 and 亲友团: a row opens the user's page or a chat; a swipe deletes after the confirm. */
    @Test
    public void friendsAndRelativesOpenAndDelete() {
        String friend = Mine.account("小红");
        String relative = Mine.account("王阿姨");
        String me = AppRule.loggedIn();
        befriend(friend, me);
        Mine.as(relative, "index/index/friends/uid/" + Mine.id(me));
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.ll_friends).performClick();
        MineFriendsActivity friends = Mine.open(main, MineFriendsActivity.class).get();

        RecyclerView list = tab(friends, 0);
        AppRule.waitFor(() -> Mine.count(list) == 1);
        View row = Mine.row(list, 0);
        assertEquals("小红", AppRule.text(row, R.id.tv_name));
        row.findViewById(R.id.iv_btn).performClick();
        Intent page = shadowOf(friends).getNextStartedActivity();
        assertEquals(UserHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Mine.id(friend), page.getBundleExtra("TAG_BUNDLE").getString("uid"));
        row.findViewById(R.id.ll_main).performClick();
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(Mine.id(friend), chat.getData().getQueryParameter("targetId"));
        row.findViewById(R.id.tv_del).performClick();
        assertEquals("你确定要删除该好友", Mine.dialogText());
        Mine.dialog().findViewById(R.id.btn_cancel).performClick();
        AppRule.waitFor(() -> Mine.count(list) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无数据", Mine.as(me, "api/member/friend_list", "page", "1").getString("msg"));
        assertEquals("暂无数据", Mine.as(friend, "api/member/friend_list", "page", "1").getString("msg"));

        RecyclerView relatives = tab(friends, 1);
        AppRule.waitFor(() -> Mine.count(relatives) == 1);
        View relativeRow = Mine.row(relatives, 0);
        assertEquals("王阿姨", AppRule.text(relativeRow, R.id.tv_name));
        relativeRow.findViewById(R.id.iv_btn).performClick();
        assertEquals(Mine.id(relative), shadowOf(friends).getNextStartedActivity().getBundleExtra("TAG_BUNDLE").getString("uid"));
        relativeRow.findViewById(R.id.tv_del).performClick();
        Mine.dialog().findViewById(R.id.btn_confirm).performClick();
        AppRule.idle();
        assertEquals(1, Mine.count(relatives));
        relativeRow.findViewById(R.id.tv_del).performClick();
        Mine.dialog().findViewById(R.id.btn_cancel).performClick();
        AppRule.waitFor(() -> Mine.count(relatives) == 0);
        assertTrue(Mine.as(me, "api/member/index", "page", "1").getIntValue("status") != 1);
    }
}
