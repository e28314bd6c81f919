/*
 * Tests UserInfoActivity, the profile details screen, both for its owner and for another user.
 * info builds the screen from a uid in the TAG_BUNDLE bundle. edit drives EditNameActivity for one
 * text row and hands its result back by hand, and Mine.pick turns picker wheels and confirms. The
 * owner test then saves and reads the values back from the API, the resumed user page and a fresh
 * details screen, and photoOf reads the private headUrl field to tell when the avatar upload has
 * answered.
 */
package com.torvero.liangouhunlian.mine;

import android.app.*;
import android.content.*;
import android.os.*;
import android.text.*;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.home.*;
import com.torvero.liangouhunlian.ui.mine.*;
import com.torvero.liangouhunlian.ui.mine.userinfo.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    static UserInfoActivity info(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("TAG_BUNDLE", bundle)).setup().get();
        Mine.forgetStarted(activity);
        return activity;
    }

    /** Taps a text row, types in EditNameActivity, saves, and hands its answer back. */
    private static EditNameActivity edit(UserInfoActivity info, int row, String typed) {
        info.findViewById(row).performClick();
        // The editor is built from the very intent the row started, so it receives the row's
        // extras.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class, asked.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText(typed);
        edit.findViewById(R.id.tv_save).performClick();
        // A refused save leaves the editor open, and then nothing is handed back.
        if (edit.isFinishing()) {
            // receiveResult delivers the editor's code and data to info, since nothing links the
            // two separately built controllers.
            shadowOf(info).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
        return edit;
    }

    /** The owner edits every kind of field from the user page, saves, and the details and the page show the new values. */
    @Test
    public void ownerEditsAndSavesProfile() {
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        MainActivity main = Mine.mineTab().get();
        main.findViewById(R.id.tv_name).performClick();
        ActivityController<UserHomePageActivity> pageCtl = Mine.open(main, UserHomePageActivity.class);
        UserHomePageActivity page = pageCtl.get();
        AppRule.waitFor(() -> AppRule.text(page.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        page.findViewById(R.id.head_vRight).performClick();
        // Paused now so that resuming it at the end runs its resume path, where the new name and
        // marriage are checked.
        pageCtl.pause();
        UserInfoActivity info = Mine.open(page, UserInfoActivity.class).get();
        AppRule.waitFor(() -> me.phone.equals(AppRule.text(info.getWindow().getDecorView(), R.id.tv_phone)));

        // Typed with a space and a mark; it is saved as 张三, so both are stripped.
        edit(info, R.id.ll_true_name, "张 三!");
        edit(info, R.id.ll_name, "阿明");
        edit(info, R.id.ll_church, "恩典堂");
        edit(info, R.id.ll_income, "100000");
        // Wheel position 1 is saved as sex 2 and reads 女 on the fresh screen.
        Mine.pick(info, R.id.ll_sex, 1);
        // With no positions given, the default date is confirmed and saved as 1980-01-01.
        Mine.pick(info, R.id.ll_date);
        Mine.pick(info, R.id.ll_faith, 3);
        Mine.pick(info, R.id.ll_marriage, 2);
        Mine.pick(info, R.id.ll_children, 1);
        Mine.pick(info, R.id.ll_height, 5);
        Mine.pick(info, R.id.ll_education, 4);
        Mine.pick(info, R.id.ll_faith_time);
        // The hometown wheels fill from a request, so picking is repeated until the text holds a
        // space, meaning both province and city were set.
        AppRule.waitFor(() -> {
            Mine.pick(info, R.id.ll_hometown, 1, 0);
            return AppRule.text(info.getWindow().getDecorView(), R.id.tv_hometown).contains(" ");
        });
        // Positions 30 and 0 of the job wheels give the region asserted next.
        Mine.pick(info, R.id.ll_job, 30, 0);
        assertEquals("新疆维吾尔自治区 乌鲁木齐市", AppRule.text(info.getWindow().getDecorView(), R.id.tv_job));
        ((EditText) info.findViewById(R.id.et_intro)).setText("喜欢读书");
        // Four characters against a limit of 96.
        assertEquals("4/96", AppRule.text(info.getWindow().getDecorView(), R.id.tv_num));
        info.findViewById(R.id.iv_head).performClick();
        Mine.dialog().findViewById(R.id.album).performClick();
        // The album choice starts a picker; pickPicture answers it with a small jpg, and the
        // upload ends later, hence the wait on photoOf.
        Mine.pickPicture(info, "head.jpg");
        AppRule.waitFor(() -> photoOf(info) != null);

        // Read before saving, to match hometown and hometown2 joined by a space in the stored
        // data.
        String hometown = AppRule.text(info.getWindow().getDecorView(), R.id.tv_hometown);
        info.findViewById(R.id.tv_save).performClick();
        AppRule.waitFor(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        JSONObject saved = me.post("api/member/home", "uid", me.id).getJSONObject("data");
        assertEquals("张三", saved.getString("true_name"));
        assertEquals("阿明", saved.getString("nickname"));
        assertEquals(2, saved.getIntValue("sex"));
        assertEquals("1980-01-01", saved.getString("birthday"));
        assertEquals(4, saved.getIntValue("faith"));
        // Height wheel position 5 is stored as this range.
        assertEquals("170cm－175cm", saved.getString("height"));
        assertEquals(hometown, saved.getString("hometown") + " " + saved.getString("hometown2"));
        assertEquals("1980年", saved.getString("believing_time"));
        assertTrue(saved.getString("photo").startsWith("uploads/"));

        // Resuming the page shows the saved name, marriage and hometown province.
        pageCtl.resume();
        AppRule.waitFor(() -> "阿明".equals(AppRule.text(page.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals("已婚", AppRule.text(page.getWindow().getDecorView(), R.id.tv_marriage));
        assertEquals(saved.getString("hometown"), AppRule.text(page.getWindow().getDecorView(), R.id.tv_city));

        // A fresh screen for the same uid proves the values come back from the server, not from
        // the edited screen.
        UserInfoActivity again = info(me.id);
        AppRule.waitFor(() -> "女".equals(AppRule.text(again.getWindow().getDecorView(), R.id.tv_sex)));
        assertEquals("1980年01月01日", AppRule.text(again.getWindow().getDecorView(), R.id.tv_date));
        assertEquals(hometown, AppRule.text(again.getWindow().getDecorView(), R.id.tv_hometown));
    }

    /** The uploaded photo path the screen keeps for saving (set once the upload answers). */
    private static String photoOf(UserInfoActivity info) {
        try {
            java.lang.reflect.Field f = UserInfoActivity.class.getDeclaredField("headUrl");
            f.setAccessible(true);
            String url = (String) f.get(info);
            // Anything other than an uploads/ path counts as not yet uploaded, so the wait ends
            // only once the server has answered.
            return url != null && url.startsWith("uploads/") ? url : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Saving asks for the required fields; EditNameActivity filters names, caps them, refuses empty text and takes digits for income. */
    @Test
    public void savingNeedsRequiredFieldsAndNamesAreFiltered() {
        AppRule.User me = new AppRule.User(AppRule.loggedIn());
        UserInfoActivity info = info(me.id);
        AppRule.waitFor(() -> me.phone.equals(AppRule.text(info.getWindow().getDecorView(), R.id.tv_phone)));
        // Required fields are asked for in order: the true name first, then sex once the name is
        // set.
        info.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        edit(info, R.id.ll_true_name, "张三");
        info.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        // Empty text is refused with a toast, and the editor stays open.
        EditNameActivity empty = edit(info, R.id.ll_name, "");
        assertEquals("输入的内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // Worked case: 李*四 abc12345678901 drops the asterisk and the space and keeps nine
        // characters, giving 李四abc1234 in both the editor and the row.
        EditNameActivity name = edit(info, R.id.ll_name, "李*四 abc12345678901");
        assertEquals("李四abc1234", ((EditText) name.findViewById(R.id.et_name)).getText().toString());
        assertEquals("李四abc1234", AppRule.text(info.getWindow().getDecorView(), R.id.tv_name));
        EditNameActivity income = edit(info, R.id.ll_income, "12");
        // The income row opens the same editor set to number input.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) income.findViewById(R.id.et_name)).getInputType());
    }

    /** Another user's profile is read-only; 查看其他资料 reveals the rest. */
    @Test
    public void othersProfileIsReadOnly() {
        AppRule.User other = new AppRule.User();
        other.post("api/member/edit", "nickname", "小红");
        // Church and height are set so that the hidden church row and the revealed height can be
        // checked.
        other.post("api/member/edit", "church", "恩典堂", "height", "165cm－170cm");
        AppRule.loggedIn();
        UserInfoActivity info = info(other.id);
        AppRule.waitFor(() -> "小红".equals(AppRule.text(info.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals("个人资料", AppRule.text(info.getWindow().getDecorView(), R.id.tv_title));
        // Save, church, phone, true name and the lower block all start hidden for another user.
        for (int id : new int[]{R.id.tv_save, R.id.ll_church, R.id.ll_phone, R.id.ll_true_name, R.id.ll_bottom}) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
        info.findViewById(R.id.ll_name).performClick();
        // Tapping a row opens no editor on another user's profile.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals("查看其他资料", AppRule.text(info.getWindow().getDecorView(), R.id.tv_data));
        info.findViewById(R.id.tv_data).performClick();
        // The button reveals the lower block, which holds the height set above.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("165cm－170cm", AppRule.text(info.getWindow().getDecorView(), R.id.tv_height));
    }
}
