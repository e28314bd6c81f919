/*
 * Tests the forgotten-password screen against the server replacement. It registers accounts
 * through AppRule on phones that are new in this run. It resets the password through the screens,
 * then tries the old and new passwords on the login screen. It also checks each input-check
 * message, an unregistered phone and a wrong code.
 */
package com.torvero.liangouhunlian.account;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.login.ForgetActivity;
import com.torvero.liangouhunlian.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    /** Login → forgot: code type 2, the new password; it logs in and the old one no longer does. */
    @Test
    public void resetsThePassword() {
        String phone = AppRule.newPhone();
        AppRule.register(phone, "old123");
        // This login screen stays open during the reset, so the old password is tried on it
        // afterwards.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.tap(login, R.id.tv_forget);
        ForgetActivity forget = Steps.open(ForgetActivity.class);
        Steps.type(forget, R.id.et_phone, phone);
        Steps.tap(forget, R.id.tv_verify);
        Steps.waitToast("短信发送成功");
        // The reset uses code type "2"; the code from register was type "1".
        Steps.fill(forget, Steps.smsCode(phone, "2"), "new123", "new123");
        Steps.tap(forget, R.id.forget_btn);
        AppRule.waitFor(forget::isFinishing);
        assertEquals("密码修改成功！", Steps.toast());

        Steps.type(login, R.id.et_phone, phone);
        Steps.type(login, R.id.et_password, "old123");
        Steps.tap(login, R.id.login_btn);
        Steps.waitToast("密码错误");
        // AppRule.login waits until the stored user data holds this phone, so it passes only if
        // the new password works.
        AppRule.login(phone, "new123");
    }

    /** The same checks as register, an unregistered phone, a wrong code. */
    @Test
    public void checksAndServerErrors() {
        String phone = AppRule.newPhone();
        // Starting the server first sets api.base_url before the screen is built; unlike the other
        // test, nothing here has called register yet.
        AppRule.server();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        // Each row has four inputs and then the expected message. Each row differs from a valid
        // set in one input, checked from the phone field to the confirm field.
        Steps.checks(forget, R.id.forget_btn,
                new String[]{"", "1234", "pass123", "pass123", "请输入手机号！"},
                new String[]{"1234", "1234", "pass123", "pass123", "请输入正确的手机号！"},
                new String[]{phone, "", "pass123", "pass123", "请输入验证码！"},
                new String[]{phone, "123", "pass123", "pass123", "请输入4位验证码！"},
                new String[]{phone, "1234", "", "pass123", "请输入密码！"},
                new String[]{phone, "1234", "pass1", "pass123", "请输入6~16位密码！"},
                new String[]{phone, "1234", "pass123", "", "请输入确认密码！"},
                new String[]{phone, "1234", "pass123", "pass1", "请输入6~16位确认密码！"},
                new String[]{phone, "1234", "pass123", "pass124", "新密码与确认密码不一致！"});

        // The code is asked for before the phone is registered, then asked for again after
        // register.
        Steps.tap(forget, R.id.tv_verify);
        Steps.waitToast("该手机号未注册");
        AppRule.register(phone, "old123");
        Steps.tap(forget, R.id.tv_verify);
        Steps.waitToast("短信发送成功");
        String code = Steps.smsCode(phone, "2");
        // Whichever of "0000" or "1111" differs from the real code is entered, so the code is
        // always wrong.
        Steps.fill(forget, code.equals("0000") ? "1111" : "0000", "new123", "new123");
        Steps.tap(forget, R.id.forget_btn);
        Steps.waitToast("验证码错误");
        // The screen stays open after a failed reset.
        assertFalse(forget.isFinishing());
    }
}
