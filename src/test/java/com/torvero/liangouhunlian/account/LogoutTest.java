/*
 * Robolectric test of logging out from the settings screen. It checks that the chat user id, the
 * push tags and USER_DATA are cleared, that both open screens finish and that LoginActivity is
 * started. A newly started MainActivity then treats the user as a visitor again.
 */
package com.torvero.liangouhunlian.account;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.fragment.FourthlyFragment;
import com.torvero.liangouhunlian.ui.login.LoginActivity;
import com.torvero.liangouhunlian.ui.mine.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** Mine → settings → exit → confirm: chat, push tags and stored data gone, LoginActivity, a visitor again. */
    @Test
    public void logsOut() {
        AppRule.loggedIn();
        MainActivity main = AppRule.start().get();
        Steps.tap(main, R.id.main_tab_fourthly);
        // Waiting until the main activity has no pending requests keeps the profile answer from
        // arriving after logout and storing USER_DATA again.
        AppRule.waitFor(() -> main.getCompositeDisposable().size() == 0); // the profile's answer stores the user again
        Steps.tap(main, R.id.ll_setting);
        SettingActivity setting = Steps.open(SettingActivity.class);
        Steps.tap(setting, R.id.tv_exit);
        // In this dialog btn_cancel is the button that the following checks expect to log the user
        // out.
        assertEquals("你确认要退出吗", Steps.answerDialog(R.id.btn_cancel));

        assertEquals("退出成功", Steps.toast());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertTrue(JPushInterface.getTags().isEmpty());
        assertEquals("", MyApplication.myShare.getString("USER_DATA"));
        assertTrue(setting.isFinishing() && main.isFinishing());
        // Fails unless the logout started LoginActivity.
        Steps.open(LoginActivity.class);

        MainActivity visitor = AppRule.start().get();
        Steps.tap(visitor, R.id.main_tab_fourthly);
        AppRule.idle();
        assertNull(AppRule.shown(visitor, FourthlyFragment.class));
        assertEquals("欢迎来到良偶", Steps.answerDialog(R.id.btn_cancel));
    }
}
