/*
 * Robolectric test of the friends screen, with 我的好友 in tab 0 and 亲友团 in tab 1. Users and links are
 * set up by server posts, and one field is removed from the test server's stored user through
 * reflection. `befriend` sends a request as one user and accepts it as the other. `tab` selects a
 * tab and returns the list of the `FriendsListFragment` whose `ARGS_PAGE` is index + 1. Paging
 * after a failure is checked through `Mine.pagedAfterAFailure` once extra friend rows are stored.
 */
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
    static void befriend(AppRule.User from, AppRule.User to) {
        // The receiver accepts the first request on page 1 of its friend messages with type 1, so
        // the new request must be the first one there.
        from.post("api/member/friend", "uid", to.id);
        String request = to.post("api/member/friend_message", "page", "1").getJSONObject("data").getJSONArray("data")
                .getJSONObject(0).getString("id");
        to.post("api/member/agree", "id", request, "type", "1");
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

    /** 我的好友 and 亲友团: a row opens the user's page or a chat (also for a profile without a sex); a swipe deletes after the confirm; paging on after a failed page. */
    @Test
    public void friendsAndRelativesOpenAndDelete() throws ReflectiveOperationException {
        AppRule.User friend = new AppRule.User();
        friend.post("api/member/edit", "nickname", "小红");
        AppRule.User relative = new AppRule.User();
        relative.post("api/member/edit", "nickname", "王阿姨");
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        befriend(friend, me);
        // This post adds the relative to my 亲友团, which the second tab then lists.
        relative.post("index/index/friends/uid/" + me.id);
        // Reflection reaches the server's `store`, then its `users` map keyed by `Integer` id, and
        // removes the relative's sex field from that user's map.
        java.lang.reflect.Field store = AppRule.server().getClass().getDeclaredField("store");
        store.setAccessible(true);
        java.lang.reflect.Field users = store.get(AppRule.server()).getClass().getDeclaredField("users");
        users.setAccessible(true);
        ((java.util.Map<?, ?>) ((java.util.Map<?, ?>) users.get(store.get(AppRule.server()))).get(Integer.valueOf(relative.id))).remove("sex");
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.ll_friends).performClick();
        MineFriendsActivity friends = Mine.open(main, MineFriendsActivity.class).get();

        RecyclerView list = tab(friends, 0);
        AppRule.waitFor(() -> Mine.count(list) == 1);
        View row = AppRule.row(list, 0);
        assertEquals("小红", AppRule.text(row, R.id.tv_name));
        // `iv_btn` opens the user page with the uid in `TAG_BUNDLE`, while `ll_main` starts a chat
        // whose data URI carries the `targetId` query parameter.
        row.findViewById(R.id.iv_btn).performClick();
        Intent page = shadowOf(friends).getNextStartedActivity();
        assertEquals(UserHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(friend.id, page.getBundleExtra("TAG_BUNDLE").getString("uid"));
        row.findViewById(R.id.ll_main).performClick();
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(friend.id, chat.getData().getQueryParameter("targetId"));
        row.findViewById(R.id.tv_del).performClick();
        assertEquals("你确定要删除该好友", Mine.dialogText());
        // In this dialog `btn_cancel` carries out the delete, while `btn_confirm` at the relatives
        // step leaves the row in place, as the count of 1 there shows.
        Mine.dialog().findViewById(R.id.btn_cancel).performClick();
        AppRule.waitFor(() -> Mine.count(list) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The delete removes the friendship for both users, so both friend lists answer 暂无数据.
        assertEquals("暂无数据", me.post("api/member/friend_list", "page", "1").getString("msg"));
        assertEquals("暂无数据", friend.post("api/member/friend_list", "page", "1").getString("msg"));

        RecyclerView relatives = tab(friends, 1);
        AppRule.waitFor(() -> Mine.count(relatives) == 1);
        View relativeRow = AppRule.row(relatives, 0);
        assertEquals("王阿姨", AppRule.text(relativeRow, R.id.tv_name));
        relativeRow.findViewById(R.id.iv_btn).performClick();
        assertEquals(relative.id, shadowOf(friends).getNextStartedActivity().getBundleExtra("TAG_BUNDLE").getString("uid"));
        relativeRow.findViewById(R.id.ll_main).performClick();
        assertEquals(relative.id, shadowOf(friends).getNextStartedActivity().getData().getQueryParameter("targetId"));
        relativeRow.findViewById(R.id.tv_del).performClick();
        Mine.dialog().findViewById(R.id.btn_confirm).performClick();
        AppRule.idle();
        assertEquals(1, Mine.count(relatives));
        relativeRow.findViewById(R.id.tv_del).performClick();
        Mine.dialog().findViewById(R.id.btn_cancel).performClick();
        AppRule.waitFor(() -> Mine.count(relatives) == 0);
        // After the relative is deleted, this request no longer answers with status 1.
        assertTrue(me.post("api/member/index", "page", "1").getIntValue("status") != 1);

        // Eleven friend rows with ids 900000 to 900010 are written straight into the store, giving
        // the friends tab more than one page to page through.
        for (int i = 0; i < 11; i++) {
            com.alibaba.fastjson.JSONObject friendRow = new com.alibaba.fastjson.JSONObject().fluentPut("id", 900000 + i)
                    .fluentPut("uid", me.id).fluentPut("friend_id", friend.id).fluentPut("create_time", System.currentTimeMillis());
            AppRule.stored("friends", rows -> rows.add(friendRow));
        }
        Mine.pagedAfterAFailure(friends, tab(friends, 0));
    }
}
