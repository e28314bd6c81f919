/*
 * Tests LoreDetailsActivity, the course details screen. The paid course's test covers its texts
 * and price, the preview player, collecting kept by the server, share, and the empty share and
 * collect when the details fail to load. A visitor's likes, subscribe and collect each bring the
 * login dialog. A free course can be subscribed, after which it opens its content. A paid course
 * is bought through LoreOrderActivity, PayDialog and PayResultActivity. The payment outcome is set
 * with PayTask.testResultStatus and restored in a finally block. players must run before a screen
 * is opened, since it only sees players created after its listener is set.
 */
package com.torvero.liangouhunlian.course;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.dialog.PayDialog;
import com.torvero.liangouhunlian.ui.home.PayResultActivity;
import com.torvero.liangouhunlian.ui.login.LoginActivity;
import com.torvero.liangouhunlian.ui.second.ImageOrAudioActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.LoreOrderActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {

    /**
     * Players the app creates, in order; the audio at url (if any) lasts duration ms. As on a device,
     * start() on a player that is not prepared only reports an error.
     */
    static List<MediaPlayer> players(String url, int duration) {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener sees each player created after this call, so callers set it before opening
        // a screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // With EMULATE, a call made in the wrong state goes to the player's error listener
            // instead of throwing.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        // Registers the audio at url with its length in ms and no preparation delay; with no url,
        // no source is known.
        if (url != null) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return players;
    }

    /** A paid course's details: texts, price and points, the audio preview plays and pauses (and stays paused on return), collect and uncollect, share; nothing to share or collect before they load; leaving stops the audio's timer. */
    @Test
    public void details() throws InterruptedException {
        AppRule.loggedIn();
        // 125000 ms, shown as 02:05.
        List<MediaPlayer> players = players("http://api.app.example/uploads/knowledge/k2.mp3", 125000);
        LoreDetailsActivity d = Screens.details(2);
        List<String> texts = AppRule.texts(d.getWindow().getDecorView());
        for (String t : new String[]{"内容简介", "读懂对方的情绪信号", "倾听比说话更重要", "倾听", "情绪", "￥19.90", "(赠送10积分)", "收藏"})
            assertTrue(t + " in " + texts, texts.contains(t));
        // This course has two tags, so the third tag view is hidden.
        assertFalse(Screens.visible(d, R.id.tv_tag_3));
        // A paid course shows the buy bar and price instead of the free subscribe button.
        assertFalse(Screens.visible(d, R.id.tv_free));
        assertTrue(Screens.visible(d, R.id.ll_btn) && Screens.visible(d, R.id.ll_price) && Screens.visible(d, R.id.ll_play));
        assertTrue(shadowOf((WebView) d.findViewById(R.id.bridge_webview)).getLastLoadDataWithBaseURL().data.contains("情绪信号藏在"));

        AppRule.waitFor(() -> "02:05".equals(AppRule.text(d.getWindow().getDecorView(), R.id.tv_time)));
        // By the time the duration shows, the preview is the second-to-last player created.
        MediaPlayer preview = players.get(players.size() - 2);
        d.findViewById(R.id.ll_play).performClick();
        AppRule.waitFor(preview::isPlaying);
        d.findViewById(R.id.ll_play).performClick();
        AppRule.idle();
        assertFalse(preview.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        // A pause and resume of the screen must not start the preview again.
        assertFalse(preview.isPlaying());

        d.findViewById(R.id.ll_collection).performClick();
        AppRule.waitFor(() -> "已收藏".equals(AppRule.text(d.getWindow().getDecorView(), R.id.tv_collection)));
        // A second screen built from the same intent loads again from the server, so 已收藏 there
        // shows the collect was kept.
        LoreDetailsActivity again = Robolectric.buildActivity(LoreDetailsActivity.class, d.getIntent()).setup().get();
        AppRule.waitFor(() -> "已收藏".equals(AppRule.text(again.getWindow().getDecorView(), R.id.tv_collection)));
        again.findViewById(R.id.ll_collection).performClick();
        AppRule.waitFor(() -> "收藏".equals(AppRule.text(again.getWindow().getDecorView(), R.id.tv_collection)));

        Screens.tapRight(again);
        assertTrue(Screens.dialogTexts().contains("微信好友"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick();
        // No WeChat app exists in the test, so sharing only shows this toast.
        assertEquals("没有安装相应的应用", ShadowToast.getTextOfLatestToast());
        // details that failed to load: nothing to share or collect
        AppRule.failing(() -> {
            LoreDetailsActivity failed = Robolectric.buildActivity(LoreDetailsActivity.class, d.getIntent()).setup().get();
            AppRule.settled(failed);
            Screens.tapRight(failed);
            assertEquals("", Screens.dialogTexts());
            failed.findViewById(R.id.ll_collection).performClick();
            assertEquals("收藏", AppRule.text(failed.getWindow().getDecorView(), R.id.tv_collection));
        });
        d.finish();
        again.finish();
        // a tick of the audio timer after leaving (before the screen is destroyed) would use the released player
        Thread.sleep(1100);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(d);
        AppRule.idle();
    }

    /** A visitor who likes, subscribes or collects gets the login dialog, which leads to LoginActivity. */
    @Test
    public void visitorIsAskedToLogIn() {
        // No loggedIn call here, so the courses tab is used as a visitor.
        RecyclerView list = Screens.coursesTab();
        int likes = CourseTabTest.likes(AppRule.row(list, 1));
        AppRule.row(list, 1).findViewById(R.id.ll_praise).performClick();
        AppRule.idle();
        assertTrue(Screens.dialogTexts().contains("欢迎来到良偶"));
        ShadowDialog.getLatestDialog().dismiss();
        // The like count is unchanged after the dialog is dismissed, so the visitor's tap changed
        // nothing.
        assertEquals(likes, CourseTabTest.likes(AppRule.row(list, 1)));

        LoreDetailsActivity d = Screens.details(1);
        // Subscribe and collect each bring the same login dialog and leave the screen as it was.
        for (int id : new int[]{R.id.tv_free, R.id.ll_collection}) {
            d.findViewById(id).performClick();
            AppRule.idle();
            assertTrue(Screens.dialogTexts().contains("欢迎来到良偶"));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertTrue(Screens.visible(d, R.id.tv_free));
        assertEquals("收藏", AppRule.text(d.getWindow().getDecorView(), R.id.tv_collection));
        d.findViewById(R.id.tv_free).performClick();
        AppRule.idle();
        Screens.drain();
        // Confirming the login dialog is what leads to LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.next(LoginActivity.class);
    }

    /** Subscribing to a free course turns the button to 立即查看, which opens the content; the server keeps it. */
    @Test
    public void subscribeFree() {
        AppRule.loggedIn();
        LoreDetailsActivity d = Screens.details(1);
        assertTrue(Screens.visible(d, R.id.tv_free));
        assertFalse(Screens.visible(d, R.id.ll_btn) || Screens.visible(d, R.id.ll_price));
        d.findViewById(R.id.tv_free).performClick();
        AppRule.waitFor(() -> "订阅成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("立即查看", AppRule.text(d.getWindow().getDecorView(), R.id.tv_btn));
        assertTrue(Screens.visible(d, R.id.ll_btn) && !Screens.visible(d, R.id.tv_free));
        Screens.drain();
        d.findViewById(R.id.ll_btn).performClick();
        // The content screen gets the course as a JSON string under "data" in TAG_BUNDLE.
        String data = Screens.next(ImageOrAudioActivity.class).getBundleExtra("TAG_BUNDLE").getString("data");
        assertEquals("如何走出第一次约会的紧张", JSON.parseObject(data).getString("title"));

        // A fresh screen shows 立即查看 too, so the subscription was kept by the server.
        LoreDetailsActivity again = Robolectric.buildActivity(LoreDetailsActivity.class, d.getIntent()).setup().get();
        AppRule.waitFor(() -> "立即查看".equals(AppRule.text(again.getWindow().getDecorView(), R.id.tv_btn)));
        assertTrue(Screens.visible(again, R.id.ll_btn) && !Screens.visible(again, R.id.tv_free));
    }

    /** Buying: order screen, pay; unpaid gives the failed result; paid opens the content, and back from it the details. */
    @Test
    public void buyPaid() {
        AppRule.loggedIn();
        // Only sets the create listener with EMULATE; this course shows no audio bar.
        players(null, 0);
        LoreDetailsActivity d = Screens.details(3);
        Screens.drain();
        d.findViewById(R.id.ll_btn).performClick();
        LoreOrderActivity order = Screens.follow(LoreOrderActivity.class);
        List<String> texts = AppRule.texts(order.getWindow().getDecorView());
        for (String t : new String[]{"订单详情", "婚前必须聊清楚的五件事", "￥29.90", "(赠送15积分)", "购买后可阅读全文", "家庭"})
            assertTrue(t + " in " + texts, texts.contains(t));

        order.findViewById(R.id.tv_pay).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        pay.findViewById(R.id.wechat).performClick();
        // With the default payment status, this payment ends on the failed result screen.
        PayResultActivity failed = Screens.follow(PayResultActivity.class);
        assertTrue(AppRule.texts(failed.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("支付失败", "重新支付")));
        // On the failed screen, tv_see only finishes that screen, leaving the order open for
        // another try.
        failed.findViewById(R.id.tv_see).performClick();
        assertTrue(failed.isFinishing());

        // "9000" is Alipay's success status, so the next payment succeeds; "6001" is put back in
        // the finally block for the other tests.
        PayTask.testResultStatus = "9000";
        try {
            order.findViewById(R.id.tv_pay).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.alipay).performClick();
            PayResultActivity paid = Screens.follow(PayResultActivity.class);
            assertTrue(AppRule.texts(paid.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("支付成功", "立即查看")));
            paid.findViewById(R.id.tv_see).performClick();
            ImageOrAudioActivity content = Screens.follow(ImageOrAudioActivity.class);
            // Opening the content from the success screen also finishes the details and the order.
            assertTrue(d.isFinishing() && order.isFinishing());
            assertEquals("婚前必须聊清楚的五件事", AppRule.text(content.getWindow().getDecorView(), R.id.tv_title));
            assertFalse(Screens.visible(content, R.id.ll_play));
            content.onBackPressed();
            // Back from content bought this way opens the details of course 3 again.
            assertEquals("3", Screens.next(LoreDetailsActivity.class).getBundleExtra("TAG_BUNDLE").getString("id"));
            assertTrue(content.isFinishing());
        } finally {
            PayTask.testResultStatus = "6001";
        }
    }
}
