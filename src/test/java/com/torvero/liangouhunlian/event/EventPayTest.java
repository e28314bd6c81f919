/*
 * Robolectric tests of event sign-up and payment, driven from the main screen through the details,
 * order, pay dialog and pay result screens. The static PayTask.testResultStatus decides how an
 * Alipay payment turns out, so signUpAndPay changes it only around one call and always puts it
 * back. The pay helper taps pay, checks that the dialog is a PayDialog that closes once a method
 * is chosen, and returns the result screen the order started. The texts helper collects the texts
 * of an activity's whole window for assertions.
 */
package com.torvero.liangouhunlian.event;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.dialog.PayDialog;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.home.OrderDetailsActivity;
import com.torvero.liangouhunlian.ui.home.PayResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventPayTest {

    /** Sign-up → order → WeChat unpaid → failure → back to the order; Alipay paid → the event again → home. */
    @Test
    public void signUpAndPay() {
        AppRule.loggedIn();
        ActivityController<MainActivity> main = AppRule.start();
        ActionDetailsActivity event = EventData.open(main.get(), "冬日暖心交友茶话会").get();
        assertTrue(texts(event).contains("我要报名"));
        event.findViewById(R.id.ll_btn).performClick();
        OrderDetailsActivity order = EventData.next(event, OrderDetailsActivity.class);
        // The order screen shows the seeded event's date, kind, duration, places taken out of 30,
        // price and bonus points.
        assertTrue(texts(order).containsAll(Arrays.asList("2036年01月16日", "线下交友", "1天", "0/30", "￥99.00", "(赠送20积分)")));

        // Paying with WeChat ends on the failure screen. Its tv_see button finishes only that
        // screen, so the order stays open for another try.
        PayResultActivity failed = pay(order, R.id.wechat);
        assertTrue(texts(failed).containsAll(Arrays.asList("支付失败", "重新支付")));
        failed.findViewById(R.id.tv_see).performClick();
        assertTrue(failed.isFinishing());
        assertFalse(order.isFinishing());

        // Setting 9000 before the Alipay call leads to the success screen asserted below. The
        // finally block restores 6001 even if pay throws, so the static value cannot carry over
        // into later tests.
        PayTask.testResultStatus = "9000";
        PayResultActivity paid;
        try {
            paid = pay(order, R.id.alipay);
        } finally {
            PayTask.testResultStatus = "6001";
        }
        assertTrue(texts(paid).containsAll(Arrays.asList("支付成功", "恭喜您支付成功", "查看活动")));
        paid.findViewById(R.id.tv_see).performClick();
        // From the success screen, viewing the event finishes the whole chain of details, order
        // and result. It then starts a fresh details screen whose bundle has goToMainAct set.
        assertTrue(event.isFinishing() && order.isFinishing() && paid.isFinishing());
        ActionDetailsActivity again = EventData.next(paid, ActionDetailsActivity.class);
        assertTrue(again.getBundle().getBoolean("goToMainAct"));
        AppRule.waitFor(() -> "冬日暖心交友茶话会".equals(((TextView) again.findViewById(R.id.tv_title)).getText().toString()));

        // Back on that screen finishes it, starts MainActivity and leaves pay_back set to TRUE in
        // the app's values. Sending that Intent to the existing main screen through newIntent
        // clears the value.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Boolean.TRUE, MyApplication.getApp().getValue("pay_back"));
        main.pause().newIntent(home).resume();
        assertNull(MyApplication.getApp().getValue("pay_back"));
    }

    /** A finished event's button does nothing; a free event is joined at once, so paying it shows the server's refusal. */
    @Test
    public void signUpRules() throws Exception {
        AppRule.loggedIn();
        MainActivity main = AppRule.start().get();
        ActionDetailsActivity finished = EventData.open(main, "秋日音乐烧烤派对").get();
        // The toast count and the cleared started-activity queue are the baselines. After the
        // click, the sleep and idle let any asynchronous work finish, and then neither a new
        // screen nor a new toast may appear.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(finished).clearNextStartedActivities();
        finished.findViewById(R.id.ll_btn).performClick();
        Thread.sleep(500);
        AppRule.idle();
        assertNull(shadowOf(finished).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());

        ActionDetailsActivity free = EventData.open(main, "周末读书分享会").get();
        assertTrue(texts(free).containsAll(Arrays.asList("￥0.00", "我要报名")));
        // The free event still goes through the order screen. Paying there reaches the server,
        // which refuses with 您已报名该活动 and starts no result screen.
        free.findViewById(R.id.ll_btn).performClick();
        OrderDetailsActivity order = EventData.next(free, OrderDetailsActivity.class);
        order.findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        AppRule.waitFor(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(order).getNextStartedActivity());

        // Reopening the free event shows it as joined, and its button no longer has a click
        // listener.
        ActionDetailsActivity joined = EventData.open(main, "周末读书分享会").get();
        assertTrue(texts(joined).contains("已报名"));
        assertFalse(joined.findViewById(R.id.ll_btn).hasOnClickListeners());
    }

    /**
     * The method argument is the id of a button inside the PayDialog, such as R.id.wechat or
     * R.id.alipay.
     */
    static PayResultActivity pay(OrderDetailsActivity order, int method) {
        order.findViewById(R.id.tv_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog);
        dialog.findViewById(method).performClick();
        assertFalse(dialog.isShowing());
        return EventData.next(order, PayResultActivity.class);
    }

    static List<String> texts(android.app.Activity activity) {
        return AppRule.texts(activity.getWindow().getDecorView());
    }
}
