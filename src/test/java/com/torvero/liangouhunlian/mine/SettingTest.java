/*
 * Checks the settings screen: the image cache size and its clearing, the version label, and the
 * feedback screen's counter, empty-text refusal and submission. Glide is reset first so its disk
 * cache is built for this test's app. A 2048-byte file is then put in the cache folder so the size
 * the screen shows is known in advance.
 */
package com.torvero.liangouhunlian.mine;

import android.widget.*;
import com.bumptech.glide.*;
import com.bumptech.glide.load.engine.cache.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import com.torvero.liangouhunlian.ui.mine.*;
import com.torvero.liangouhunlian.ui.mine.setting.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.lang.reflect.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /** Glide and its disk cache are process-wide singletons: this test's app gets its own, as an app process does. */
    private static void freshGlide() throws ReflectiveOperationException {
        // tearDown is private and static, hence the reflective call with a null receiver.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // The static wrapper field keeps the disk cache wrapper between tests; setting it to null
        // makes the next use build one for this app's cache directory.
        Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
    }

    /** The image cache size and clearing it, the version, and feedback with its counter and empty-text toast. */
    @Test
    public void cacheVersionAndFeedback() throws Exception {
        freshGlide();
        AppRule.loggedIn();
        MainActivity main = Mine.mineTab().get();
        // This is Glide's default disk cache folder name, so the settings screen counts the file
        // written here.
        File cache = new File(main.getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "picture.0"))) {
            out.write(new byte[2048]);
        }
        main.findViewById(R.id.ll_setting).performClick();
        SettingActivity setting = Mine.open(main, SettingActivity.class).get();
        // 2048 bytes at 1024 per KB reads as 2.0x, and the pattern accepts any last digit.
        assertTrue(AppRule.text(setting.getWindow().getDecorView(), R.id.tv_clear).matches("2\\.0\\dKB"));
        assertEquals("v1.1.13001", AppRule.text(setting.getWindow().getDecorView(), R.id.tv_version));
        setting.findViewById(R.id.ll_clear).performClick();
        assertEquals("0.00KB", AppRule.text(setting.getWindow().getDecorView(), R.id.tv_clear));
        assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.ll_feedback).performClick();
        FeedbackActivity feedback = Mine.open(setting, FeedbackActivity.class).get();
        EditText text = feedback.findViewById(R.id.et_feedback);
        text.setText("很好用");
        assertEquals("3/200", AppRule.text(feedback.getWindow().getDecorView(), R.id.tv_num));
        // Emptied before submitting: the screen must refuse with a toast and stay open.
        text.setText("");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        text.setText("希望多办活动");
        feedback.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after the submit has been answered, hence the wait before the
        // toast check.
        AppRule.waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
