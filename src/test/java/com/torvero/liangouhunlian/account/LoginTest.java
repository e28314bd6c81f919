/*
 * Robolectric tests of logging in through LoginActivity. The first drives a visitor from
 * MainActivity's mine tab through the login dialog into LoginActivity. It then checks what a login
 * leaves behind: the user JSON under USER_DATA, the chat client's current user id, the push tags,
 * and a fresh MainActivity whose mine tab shows the nickname. The second feeds LoginActivity
 * invalid inputs in a fixed order, then a wrong password. It then logs in with a stored profile
 * whose rongyun_token is blank, reached by reflection into the object AppRule.server() returns.
 */
package com.torvero.liangouhunlian.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.fragment.FourthlyFragment;
import com.torvero.liangouhunlian.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A visitor taps the mine tab, confirms the login dialog, logs in and is back on MainActivity. */
    @Test
    public void visitorLogsInFromTheLoginDialog() {
        String phone = AppRule.newPhone();
        AppRule.register(phone, "abc123");
        MainActivity main = AppRule.start().get();
        main.findViewById(R.id.main_tab_fourthly).performClick();
        AppRule.idle();
        // For a visitor the mine tab does not show FourthlyFragment; the login dialog comes up
        // instead.
        assertNull(AppRule.shown(main, FourthlyFragment.class));
        // Confirming the dialog is what starts LoginActivity, which the next step opens from the
        // started intent.
        assertEquals("欢迎来到良偶", Steps.answerDialog(R.id.btn_confirm));

        LoginActivity login = Steps.open(LoginActivity.class);
        Steps.type(login, R.id.et_phone, phone);
        Steps.type(login, R.id.et_password, "abc123");
        Steps.tap(login, R.id.login_btn);
        // The activity finishing is the sign the server's answer arrived, so the checks below wait
        // on it rather than on a fixed delay.
        AppRule.waitFor(login::isFinishing);
        assertEquals("登录成功！", Steps.toast());

        JSONObject user = JSON.parseObject(MyApplication.myShare.getString("USER_DATA"));
        assertEquals(phone, user.getString("phone"));
        assertEquals(user.getString("id"), RongIMClient.getInstance().getCurrentUserId());
        // The tags form a set, so only the two members matter, not their order: liangou, and
        // liangou_ followed by the user's push_token.
        assertEquals(new LinkedHashSet<>(Arrays.asList("liangou", "liangou_" + user.getString("push_token"))),
                JPushInterface.getTags());
        // Logging in also finishes the MainActivity that sent the visitor to log in, so the app
        // starts a new one, opened below.
        assertTrue(main.isFinishing());

        MainActivity again = Steps.open(MainActivity.class);
        again.findViewById(R.id.main_tab_fourthly).performClick();
        AppRule.idle();
        FourthlyFragment mine = AppRule.shown(again, FourthlyFragment.class);
        // The nickname arrives with the profile request, so the test waits for it instead of
        // reading it at once.
        AppRule.waitFor(() -> AppRule.texts(mine.getView()).contains(user.getString("nickname")));
    }

    /** The checks stop at the first failure; a wrong password shows the server's message and stores nothing; a profile without a chat token logs in. */
    @Test
    public void checksInOrderAndWrongPassword() throws ReflectiveOperationException {
        String phone = AppRule.newPhone();
        AppRule.register(phone, "abc123");
        AppRule.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row is phone, password and expected toast, and each row passes one more check than
        // the row before. Its toast therefore names the first check that fails; for example, abc12
        // has five characters and fails the 6 to 16 length check.
        String[][] rows = {
                {"", "abc123", "请输入手机号！"},
                {"12345678901", "abc123", "请输入正确的手机号！"},
                {phone, "", "请输入密码！"},
                {phone, "abc12", "请输入6~16位密码！"}};
        for (String[] row : rows) {
            Steps.type(login, R.id.et_phone, row[0]);
            Steps.type(login, R.id.et_password, row[1]);
            Steps.tap(login, R.id.login_btn);
            assertEquals(row[0] + "/" + row[1], row[2], Steps.toast());
        }
        // The phone field still holds the registered phone from the last row, and abc124 differs
        // from the registered abc123, so the server refuses the login.
        Steps.type(login, R.id.et_password, "abc124");
        Steps.tap(login, R.id.login_btn);
        Steps.waitToast("密码错误");
        assertFalse(login.isFinishing());
        // A refused login leaves USER_DATA reading as an empty string.
        assertEquals("", MyApplication.myShare.getString("USER_DATA"));

        // Walks the store field of AppRule.server()'s object to its users map, whose values are
        // JSONObject profiles, and blanks rongyun_token on the one with this phone.
        java.lang.reflect.Field store = AppRule.server().getClass().getDeclaredField("store");
        store.setAccessible(true);
        java.lang.reflect.Field users = store.get(AppRule.server()).getClass().getDeclaredField("users");
        users.setAccessible(true);
        for (Object user : ((java.util.Map<?, ?>) users.get(store.get(AppRule.server()))).values()) {
            if (phone.equals(((JSONObject) user).getString("phone"))) {
                ((JSONObject) user).put("rongyun_token", "");
            }
        }
        // With an empty chat token the same credentials still log in.
        Steps.type(login, R.id.et_password, "abc123");
        Steps.tap(login, R.id.login_btn);
        AppRule.waitFor(login::isFinishing);
        assertEquals("登录成功！", Steps.toast());
    }
}
