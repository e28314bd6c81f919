/*
 * Drives the mine tab of MainActivity under Robolectric. The first test names the logged-in user
 * through the API before the tab opens, checks the name and verification label the tab then shows,
 * and taps each entry in turn, reading back the screen each tap started. The second test opens the
 * customer-service entry and checks the web screen it leads to.
 */
package com.torvero.liangouhunlian.mine;

import android.content.*;
import android.webkit.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.fragment.*;
import com.torvero.liangouhunlian.ui.home.*;
import com.torvero.liangouhunlian.ui.mine.*;
import com.torvero.liangouhunlian.ui.web.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /** The mine tab shows the name and verification state member_info gives; each entry opens its screen. */
    @Test
    public void mineTabShowsMemberInfoAndOpensEachEntry() {
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        me.post("api/member/edit", "nickname", "阿明");
        MainActivity main = Mine.mineTab().get();
        assertNotNull(AppRule.shown(main, FourthlyFragment.class));
        // Polled rather than asserted at once, since the name appears only after the tab's member
        // request has answered.
        AppRule.waitFor(() -> "阿明".equals(AppRule.text(main.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals("未认证", AppRule.text(main.getWindow().getDecorView(), R.id.tv_auth));

        // ids and screens are parallel arrays: the view at index i must start screens[i], so a new
        // entry is added at the same index in both.
        int[] ids = {R.id.tv_name, R.id.iv_head, R.id.ll_collection, R.id.ll_verify, R.id.ll_message, R.id.ll_friends,
                R.id.ll_reputation, R.id.ll_integral, R.id.ll_order, R.id.ll_setting};
        Class<?>[] screens = {UserHomePageActivity.class, UserHomePageActivity.class, MineCollectActivity.class,
                VerifyActivity.class, MineMessageActivity.class, MineFriendsActivity.class, ReputationActivity.class,
                MineIntegralActivity.class, MineOrderActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            AppRule.idle();
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own tap started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the first two entries, name and head, open the user page, and they must pass
            // the logged-in uid in the TAG_BUNDLE bundle.
            if (i < 2) {
                assertEquals(me.id, next.getBundleExtra("TAG_BUNDLE").getString("uid"));
            }
        }
    }

    /** 客服 opens the web page of the service with its title. */
    @Test
    public void contactServiceOpensWebPage() {
        AppRule.loggedIn();
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.ll_kefu).performClick();
        WebActivity web = Mine.open(main, WebActivity.class).get();
        assertEquals("联系客服", AppRule.text(web.getWindow().getDecorView(), R.id.base_header_title));
        String url = shadowOf((WebView) web.findViewById(R.id.bridge_webview)).getLastLoadedUrl();
        // Only the prefix is checked, so any parameters the screen appends to the address don't
        // matter.
        assertTrue(url, url.startsWith("https://www.sobot.com/chat/h5/index.html"));
    }
}
