/*
 * Robolectric tests of RegisterActivity, reached from LoginActivity or built directly. The first
 * walks the full path. A code request starts the countdown on the verify button, and the agreement
 * screen shows its title and loads its text into the WebView. The SMS code, passwords and
 * agreement then register an account that logs in. The second checks the validation order, a
 * repeat tap during the countdown, a wrong code, the button's text once the countdown ends, and a
 * phone that is already registered.
 */
package com.torvero.liangouhunlian.account;

import android.webkit.WebView;
import android.widget.TextView;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.login.LoginActivity;
import com.torvero.liangouhunlian.ui.login.RegisterActivity;
import com.torvero.liangouhunlian.ui.web.ServiceAgreementWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** Login → register: the code and its countdown, the agreement's text, register, then log in. */
    @Test
    public void registersThenLogsIn() {
        AppRule.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.tap(login, R.id.register_btn);
        RegisterActivity register = Steps.open(RegisterActivity.class);
        String phone = AppRule.newPhone();
        Steps.type(register, R.id.et_phone, phone);
        Steps.tap(register, R.id.tv_verify);
        Steps.waitToast("短信发送成功");
        TextView button = register.findViewById(R.id.tv_verify);
        // During the countdown the button shows the seconds left followed by s, such as 59s.
        assertTrue(button.getText().toString().matches("\\d+s"));

        Steps.tap(register, R.id.tv_protocol);
        ServiceAgreementWebActivity agreement = Steps.open(ServiceAgreementWebActivity.class);
        assertTrue(AppRule.texts(agreement.getWindow().getDecorView()).contains("用户服务协议"));
        WebView web = agreement.findViewById(R.id.bridge_webview);
        // The agreement text arrives asynchronously, so the test waits until the WebView has
        // received loadDataWithBaseURL before reading it.
        AppRule.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("注册即表示您同意"));

        // smsCode asks the server again and takes the last four characters of its message as the
        // code.
        Steps.fill(register, Steps.smsCode(phone, "1"), "pass123", "pass123");
        // Ticking the agreement; without it the last row of the second test shows the submit is
        // refused.
        Steps.tap(register, R.id.ll_protocol);
        Steps.tap(register, R.id.register_btn);
        AppRule.waitFor(register::isFinishing);
        assertEquals("注册成功！", Steps.toast());
        AppRule.login(phone, "pass123");
    }

    /** The checks in order, the agreement, a wrong code, a registered phone, the countdown's end. */
    @Test
    public void checksCodeAndCountdown() {
        AppRule.server();
        String phone = AppRule.newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row fills one more field correctly than the one before, so each tap's toast is the
        // first check that fails. The last row is valid in every field and fails only on the
        // unticked agreement.
        Steps.checks(register, R.id.register_btn,
                new String[]{"", "1234", "pass123", "pass123", "请输入手机号！"},
                new String[]{"1234", "1234", "pass123", "pass123", "请输入正确的手机号！"},
                new String[]{phone, "", "pass123", "pass123", "请输入验证码！"},
                new String[]{phone, "123", "pass123", "pass123", "请输入4位验证码！"},
                new String[]{phone, "1234", "", "pass123", "请输入密码！"},
                new String[]{phone, "1234", "pass1", "pass123", "请输入6~16位密码！"},
                new String[]{phone, "1234", "pass123", "", "请输入确认密码！"},
                new String[]{phone, "1234", "pass123", "pass1", "请输入6~16位确认密码！"},
                new String[]{phone, "1234", "pass123", "pass124", "新密码与确认密码不一致！"},
                new String[]{phone, "1234", "pass123", "pass123", "请阅读并同意《用户服务协议》"});

        Steps.tap(register, R.id.tv_verify);
        Steps.waitToast("短信发送成功");
        String code = Steps.smsCode(phone, "1");
        // A second tap while the countdown runs sends nothing; tap resets toasts first, so there
        // is no toast at all.
        Steps.tap(register, R.id.tv_verify);
        AppRule.idle();
        assertNull(Steps.toast());
        // Picks a four-digit code that must differ from the real one: 1111 if the code is 0000,
        // otherwise 0000.
        Steps.type(register, R.id.et_verify, code.equals("0000") ? "1111" : "0000");
        Steps.tap(register, R.id.ll_protocol);
        Steps.tap(register, R.id.register_btn);
        Steps.waitToast("验证码错误");
        assertFalse(register.isFinishing());

        // Advances the main looper by 61 seconds, past the countdown, so the button offers a new
        // code.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("重新获取", ((TextView) register.findViewById(R.id.tv_verify)).getText().toString());

        // Once the phone is registered through AppRule, a code request for it is refused. The
        // second tap getting the same toast shows that a refused request leaves the button
        // tappable.
        AppRule.register(phone, "pass123");
        Steps.tap(register, R.id.tv_verify);
        Steps.waitToast("该手机号已注册");
        Steps.tap(register, R.id.tv_verify);
        Steps.waitToast("该手机号已注册");
    }
}
