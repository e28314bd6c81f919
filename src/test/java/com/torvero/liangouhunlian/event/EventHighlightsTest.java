/*
 * Runs a participant's highlights upload for a finished event under Robolectric. It first seeds
 * twenty highlights rows, joins the logged-in user to the finished event and opens its details
 * screen, then checks how the moments list pages. Next it opens the upload screen from the update
 * button and adds pictures through the album chooser, checking that a cancelled pick and a failed
 * later pick leave them in place. It deletes one picture, checks the leave confirmation and
 * submits. Last, it reads the new moment back from the server and from the reloaded details
 * screen.
 */
package com.torvero.liangouhunlian.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.home.UpdateActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventHighlightsTest {

    /** A participant of the finished event uploads text and pictures (one deleted first); the details reload. */
    @Test
    public void uploadHighlights() throws Exception {
        // The id of a fresh AppRule.User is the uid of every seeded row, so these highlights are
        // not by the logged-in user.
        String author = new AppRule.User().id;
        // Twenty rows, ids 700000 to 700019, with act_id 4 give the moments list more than the one
        // page of 10 asserted below.
        for (int i = 0; i < 20; i++) {
            EventData.addRow("fuls", "id", 700000 + i, "act_id", 4, "uid", author, "content", "往期" + i, "photo", "",
                    "create_time", System.currentTimeMillis());
        }
        AppRule.loggedIn();
        // The id is read from the USER_DATA JSON stored at login, so the joined user is the one
        // the details screen sees; that is why tv_update is expected to be visible.
        EventData.joined(JSON.parseObject(MyApplication.myShare.getString("USER_DATA")).getString("id"), EventData.FINISHED);
        ActivityController<ActionDetailsActivity> details = EventData.open(AppRule.start().get(), "秋日音乐烧烤派对");
        ActionDetailsActivity event = details.get();
        // moments: a refresh's page, come on a background thread, replaces the shown rows only on the
        // main thread; the reload after the upload, with page 2 shown, starts at page 1
        RecyclerView moments = event.findViewById(R.id.r_moment_list);
        SmartRefreshLayout refresh = event.findViewById(R.id.refreshLayout);
        // Loading page 2 before refreshing sets up the case the comment above describes: a refresh
        // that arrives while page 2 is already shown.
        refresh.autoLoadMore();
        AppRule.settled(event);
        refresh.autoRefresh();
        // The sleep gives the refresh's answer time to come back off the main thread before the
        // main thread runs again.
        Thread.sleep(1000);
        AppRule.row(moments, 15);
        AppRule.settled(event);
        // Exactly 10 shows that the refreshed page 1 replaced the 20 shown rows instead of being
        // added to them.
        assertEquals(10, moments.getAdapter().getItemCount());
        refresh.autoLoadMore();
        AppRule.settled(event);
        TextView update = event.findViewById(R.id.tv_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        // For a joined user on a finished event, the sign-up bar is hidden and only the update
        // button remains.
        assertEquals(View.GONE, event.findViewById(R.id.ll_btn).getVisibility());
        update.performClick();
        UpdateActionActivity up = EventData.next(event, UpdateActionActivity.class);

        // Submitting with empty content only shows a toast. Back then finishes the screen at once,
        // because nothing was entered; compare the confirmation dialog later, which appears once
        // content exists.
        up.getHeaderRight().performClick();
        assertEquals("请填写活动精彩内容", ShadowToast.getTextOfLatestToast());
        up.onBackPressed();
        assertTrue(up.isFinishing());
        update.performClick();
        up = EventData.next(event, UpdateActionActivity.class);
        // This final copy lets the lambdas below refer to the second upload screen.
        final UpdateActionActivity screen = up;

        ((EditText) up.findViewById(R.id.et_content)).setText("篝火晚会太棒了");
        RecyclerView grid = up.findViewById(R.id.r_list);
        // The grid has to be laid out before getChildAt can return its rows.
        EventData.layout(up);
        // While the grid holds no pictures, child 0 is the add tile.
        grid.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Both files come back through ClipData, the multi-pick form of an ACTION_GET_CONTENT
        // result. The grid then counts 3, the two pictures plus the add tile, once the progress
        // dialog has closed.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(up, "a.png")));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture(up, "b.png"))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        AppRule.waitFor(() -> grid.getAdapter().getItemCount() == 3 && !screen.buildProgressDialog(true).isShowing());
        // the album opened again and left without a choice, or chosen from with a failed upload, keeps the pictures
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            EventData.layout(up);
            // With two pictures in the grid, child 2 is the add tile.
            grid.getChildAt(2).findViewById(R.id.iv_icon).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
            Intent again = shadowOf(up).getNextStartedActivityForResult().intent;
            AppRule.failing(() -> {
                shadowOf(screen).receiveResult(again, result, result == Activity.RESULT_OK ? picked : null);
                AppRule.waitFor(() -> !screen.buildProgressDialog(true).isShowing());
            });
        }

        EventData.layout(up);
        grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Two items, one picture plus the add tile, show that the loop above kept both pictures
        // and that the delete removed one.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Now that content exists, back asks for confirmation through a ConfirmDialog instead of
        // finishing, and dismissing that dialog keeps the screen open.
        up.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        assertTrue(AppRule.texts(confirm.getWindow().getDecorView()).contains("退出此次编辑"));
        assertFalse(up.isFinishing());
        confirm.dismiss();

        up.getHeaderRight().performClick();
        AppRule.waitFor(screen::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Page 1 of the finished event's moments lists the new one first. Its photo field is a
        // comma-separated list that holds exactly one uploads/ path, matching the single picture
        // left.
        JSONObject moment = AppRule.post("api/Activity/ful", "page", "1", "id", EventData.FINISHED, "uid", "")
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals("篝火晚会太棒了", moment.getString("content"));
        assertEquals(1, moment.getString("photo").split(",").length);
        assertTrue(moment.getString("photo").startsWith("uploads/"));

        // Pausing and resuming the details screen reloads it. The update button then reads 已上传活动精彩
        // and no longer has a click listener.
        details.pause().resume();
        AppRule.waitFor(() -> "已上传活动精彩".equals(update.getText().toString()));
        assertFalse(update.hasOnClickListeners());
        EventData.layout(event);
        assertTrue(AppRule.texts(moments).toString(), AppRule.texts(moments).toString().contains("篝火晚会太棒了"));
    }

    /**
     * Writes the fixed Base64 bytes to a file of this name in the activity's cache directory,
     * replacing any earlier file, and returns that file so a Uri can point at it.
     */
    static File picture(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(android.util.Base64.decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==",
                    android.util.Base64.DEFAULT));
        }
        return file;
    }
}
