/*
 * Drives the real-name verification screen under Robolectric, from the mine tab to the upload and
 * back. The test picks two ID card pictures through the album dialog, submits, resumes the main
 * screen and waits for its status text. It then reopens the screen and checks that it shows the
 * pictures the server stored, with no submit. The helpers html and shown read what the WebView and
 * the image views were given, so the assertions check what the screen asked to display rather than
 * what it drew.
 */
package com.torvero.liangouhunlian.mine;

import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.mine.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    /**
     * Returns the data last passed to loadDataWithBaseURL, or an empty string before any load, so
     * waitFor conditions can call contains without a null check.
     */
    private static String html(VerifyActivity verify) {
        WebView web = verify.findViewById(R.id.bridge_webview);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The picture Glide was asked to show in the view. */
    private static Object shown(ImageView view) {
        // Reads the declared field named model from whatever object the view holds as its tag. Any
        // reflection failure becomes an AssertionError, so a view without such a tag fails the
        // test at this point.
        try {
            Object request = view.getTag();
            java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An unverified user reads the text, picks both ID card pictures and submits; then the mine tab says 审核中 and the screen shows the stored pictures without a submit. */
    @Test
    public void submitBothPicturesThenSeeThem() {
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        ActivityController<MainActivity> mainCtl = Mine.mineTab();
        MainActivity main = mainCtl.get();
        main.findViewById(R.id.ll_verify).performClick();
        // The main screen is paused while the verify screen is in front; mainCtl.resume() below
        // brings it back before its status text is checked.
        mainCtl.pause();
        VerifyActivity verify = Mine.open(main, VerifyActivity.class).get();
        Mine.later(400);
        AppRule.waitFor(() -> html(verify).contains("实名认证说明"));

        // Submitting before any picture is chosen must only toast 请设置上传的图片; the screen stays open
        // for the picks that follow.
        verify.findViewById(R.id.tv_submit).performClick();
        assertEquals("请设置上传的图片", ShadowToast.getTextOfLatestToast());
        // Each slot opens a dialog whose album entry hands over a picture: front.jpg goes to slot
        // 1 and back.jpg to slot 2.
        verify.findViewById(R.id.ll_verify_1).performClick();
        Mine.dialog().findViewById(R.id.album).performClick();
        Mine.pickPicture(verify, "front.jpg");
        verify.findViewById(R.id.ll_verify_2).performClick();
        Mine.dialog().findViewById(R.id.album).performClick();
        Mine.pickPicture(verify, "back.jpg");
        assertEquals(View.GONE, verify.findViewById(R.id.ll_verify_1).getVisibility());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.iv_icon_2).getVisibility());
        verify.findViewById(R.id.tv_submit).performClick();
        // Mine.later(50) runs on every poll, so delayed work keeps advancing until the upload
        // finishes the screen.
        AppRule.waitFor(() -> {
            Mine.later(50);
            return verify.isFinishing();
        });
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        mainCtl.resume();
        AppRule.waitFor(() -> "审核中".equals(AppRule.text(main.getWindow().getDecorView(), R.id.tv_auth)));
        main.findViewById(R.id.ll_verify).performClick();
        VerifyActivity again = Mine.open(main, VerifyActivity.class).get();
        // On the second visit the submit button and the first placeholder stay hidden, since the
        // pictures are already stored.
        assertEquals(View.GONE, again.findViewById(R.id.tv_submit).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_verify_1).getVisibility());
        Mine.later(700);
        AppRule.waitFor(() -> html(again).contains("实名认证说明"));
        // The expected paths come from the same user's auth_detail on the server. Each image view
        // must have been given the API host plus that path.
        JSONObject stored = me.post("api/member/auth_detail").getJSONObject("data");
        assertTrue(stored.getString("card_positive").startsWith("/uploads/"));
        assertEquals("https://api.app-host.example" + stored.getString("card_positive"), shown(again.findViewById(R.id.iv_icon_1)));
        assertEquals("https://api.app-host.example" + stored.getString("card_reverse"), shown(again.findViewById(R.id.iv_icon_2)));
        again.findViewById(R.id.iv_icon_1).performClick();
        // Tapping a stored picture starts no other screen.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
