/*
 * Robolectric tests of how BaseObserver reacts to the status in a server answer. The first clears
 * ApiUtil's static apiService. It then expects the next request, made by the collection screen, to
 * come back with status 100 and log the user out fully. The second feeds hand-built BaseEntity
 * answers straight into a BaseObserver's onNext through answer. It checks the dialog, started
 * screen or toast that each status gives.
 */
package com.torvero.liangouhunlian.account;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.login.LoginActivity;
import com.torvero.liangouhunlian.ui.mine.MineCollectActivity;
import com.torvero.liangouhunlian.ui.mine.UserInfoActivity;
import com.torvero.liangouhunlian.ui.mine.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ServerStatusTest {

    /**
     * The server no longer knows the app's session (its cookie is gone, as when the session
     * expires): the next request that needs it gets 100 and the user is logged out.
     */
    @Test
    public void status100LogsOut() throws Exception {
        AppRule.loggedIn();
        MainActivity main = AppRule.start().get();
        Steps.tap(main, R.id.main_tab_fourthly);
        // Waiting for the name on the mine tab means the profile request has completed before the
        // service is cleared.
        AppRule.waitFor(() -> main.findViewById(R.id.tv_name) != null
                && ((TextView) main.findViewById(R.id.tv_name)).length() > 0);
        Field service = ApiUtil.class.getDeclaredField("apiService");
        service.setAccessible(true);
        // apiService is static, so set takes null as its target object and clears the field for
        // every caller.
        service.set(null, null);

        Steps.tap(main, R.id.ll_collection);
        MineCollectActivity collect = Steps.open(MineCollectActivity.class);
        // The toast shows the request came back with status 100 and the logout ran.
        Steps.waitToast("请先登录");
        assertEquals("", MyApplication.myShare.getString("USER_DATA"));
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertTrue(JPushInterface.getTags().isEmpty());
        assertTrue(collect.isFinishing() && main.isFinishing());
        Steps.open(LoginActivity.class);
    }

    /** 200 offers verification, 300 completing the profile with the user's uid, others a toast. */
    @Test
    public void status200And300OfferTheirScreens() {
        AppRule.loggedIn();
        String uid = JSON.parseObject(MyApplication.myShare.getString("USER_DATA")).getString("id");
        MainActivity main = AppRule.start().get();

        answer(main, 200, "请先认证");
        assertEquals("您还未完成认证", Steps.answerDialog(R.id.btn_confirm));
        // Confirming the dialog starts VerifyActivity; started fails if no such intent was sent.
        Steps.started(VerifyActivity.class);

        answer(main, 300, "请完善资料");
        assertEquals("您还未完善个人资料", Steps.answerDialog(R.id.btn_confirm));
        Intent profile = Steps.started(UserInfoActivity.class);
        // The profile screen receives the logged-in user's id under uid inside the TAG_BUNDLE
        // bundle.
        assertEquals(uid, profile.getBundleExtra("TAG_BUNDLE").getString("uid"));

        answer(main, 0, "活动已结束");
        assertEquals("活动已结束", Steps.toast());
        // Status 0 shows the server's msg as a toast, except that the msg error is replaced by the
        // generic network message.
        answer(main, 0, "error");
        assertEquals("网络异常，请稍后再试", Steps.toast());
    }

    /** The server's answer with that status, as a request's observer receives it. */
    private static void answer(MainActivity activity, int status, String msg) {
        BaseEntity<String> entity = new BaseEntity<>();
        entity.setStatus(status);
        entity.setMsg(msg);
        // onNext is called directly, as the request pipeline would call it; if any status sent
        // here reached onHandleSuccess, the test would fail.
        new BaseObserver<String>(activity) {
            @Override
            public void onHandleSuccess(String data, String message) {
                fail("status " + status + " is not a success");
            }
        }.onNext(entity);
        // Runs the posted UI work, so the dialog or toast is there for the caller's check.
        AppRule.idle();
    }
}
