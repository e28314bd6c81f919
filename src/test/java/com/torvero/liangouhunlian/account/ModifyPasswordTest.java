/*
 * Robolectric test of changing the password from settings. A phone other than the logged-in one is
 * refused both when asking for a code and when submitting. With the user's own phone, a fresh SMS
 * code changes the password, and the new password then logs in.
 */
package com.torvero.liangouhunlian.account;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.mine.SettingActivity;
import com.torvero.liangouhunlian.ui.mine.setting.ModifyPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {

    /** Mine → settings → change password: only the user's own phone gets a code; the new password logs in. */
    @Test
    public void changesOwnPassword() {
        String phone = AppRule.loggedIn();
        MainActivity main = AppRule.start().get();
        Steps.tap(main, R.id.main_tab_fourthly);
        AppRule.idle();
        Steps.tap(main, R.id.ll_setting);
        SettingActivity setting = Steps.open(SettingActivity.class);
        Steps.tap(setting, R.id.ll_modify);
        ModifyPasswordActivity modify = Steps.open(ModifyPasswordActivity.class);

        // A newly generated phone is never the logged-in one, so the code request is refused.
        Steps.type(modify, R.id.et_phone, AppRule.newPhone());
        Steps.tap(modify, R.id.tv_verify);
        assertEquals("请输入当前登录的手机号！", Steps.toast());
        // The other fields are valid, so the phone check alone makes this submit fail.
        Steps.fill(modify, "1234", "new123", "new123");
        Steps.tap(modify, R.id.forget_btn);
        assertEquals("请输入当前登录的手机号！", Steps.toast());

        Steps.type(modify, R.id.et_phone, phone);
        Steps.tap(modify, R.id.tv_verify);
        Steps.waitToast("短信发送成功");
        Steps.fill(modify, Steps.smsCode(phone, "2"), "new123", "new123");
        Steps.tap(modify, R.id.forget_btn);
        AppRule.waitFor(modify::isFinishing);
        assertEquals("密码修改成功！", Steps.toast());
        // Logging in with new123 shows the server stored the new password.
        AppRule.login(phone, "new123");
    }
}
