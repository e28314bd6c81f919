/*
 * Tests ImageOrAudioActivity, the content screen that LoreDetailsActivity opens after a course has
 * been subscribed. The first test checks the content's texts, tags and HTML body. It then drives
 * the audio bar: the shown time, playing, the seek bar after the clock is advanced, and a pause
 * that holds across pause and resume. It ends with share, back, and a real-time wait between
 * finishing and destroying the screen. The second test gives the audio no media info and collects
 * uncaught exceptions on the test thread to show that neither screen crashes.
 */
package com.torvero.liangouhunlian.course;

import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.second.ImageOrAudioActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseContentTest {

    /** The bought content: cover, title, tags, the HTML of "deatil", the audio bar (play, pause that stays on return, seek bar, time left), share; leaving stops the audio's timer. */
    @Test
    public void boughtContent() throws InterruptedException {
        AppRule.loggedIn();
        // 200000 ms of audio, which the screen shows as 03:20.
        List<MediaPlayer> players = CourseDetailsTest.players("http://api.lovematch.example/uploads/knowledge/k1.mp3", 200000);
        LoreDetailsActivity d = Screens.details(1);
        d.findViewById(R.id.tv_free).performClick();
        AppRule.waitFor(() -> "立即查看".equals(AppRule.text(d.getWindow().getDecorView(), R.id.tv_btn)));
        Screens.drain();
        // Players created so far belong to the details screen, so the content screen's player is
        // the next one, at index made.
        int made = players.size();
        d.findViewById(R.id.ll_btn).performClick();
        ImageOrAudioActivity c = Screens.follow(ImageOrAudioActivity.class);
        List<String> texts = AppRule.texts(c.getWindow().getDecorView());
        for (String t : new String[]{"内容详情", "如何走出第一次约会的紧张", "约会", "沟通", "心态"})
            assertTrue(t + " in " + texts, texts.contains(t));
        // Only three tags come with this course, so the fourth tag view stays hidden.
        assertFalse(Screens.visible(c, R.id.tv_tag_4));
        assertTrue(shadowOf((WebView) c.findViewById(R.id.bridge_webview)).getLastLoadDataWithBaseURL().data.contains("第一次约会感到紧张很正常"));
        assertTrue(Screens.visible(c, R.id.ll_play));
        // 200000 ms is 200 s, which is 3 min 20 s.
        AppRule.waitFor(() -> "03:20".equals(AppRule.text(c.getWindow().getDecorView(), R.id.tv_time)));

        MediaPlayer player = players.get(made);
        SeekBar seekbar = c.findViewById(R.id.seekbar);
        c.findViewById(R.id.ll_play).performClick();
        AppRule.waitFor(player::isPlaying);
        assertEquals(200000, seekbar.getMax());
        // Advances the main looper's clock 49.5 s; the time left becomes 200000 - 49500 = 150500
        // ms, shown as 02:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(49500));
        // The seek bar is set on the app's timer thread, the time on the main thread: a tick may have read the clock before the jump.
        AppRule.waitFor(() -> "02:30".equals(AppRule.text(c.getWindow().getDecorView(), R.id.tv_time)) && seekbar.getProgress() >= 48500);
        // The progress may trail the clock by up to one tick, hence the 1000 ms tolerance.
        assertEquals(49500, seekbar.getProgress(), 1000);
        c.findViewById(R.id.ll_play).performClick();
        assertFalse(player.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(c);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(c);
        // A pause and resume of the screen must not start the paused audio again.
        assertFalse(player.isPlaying());

        Screens.tapRight(c);
        assertTrue(Screens.dialogTexts().contains("朋友圈"));
        Screens.drain();
        c.onBackPressed();
        assertTrue(c.isFinishing());
        AppRule.idle();
        // Back only finishes the content screen; nothing else is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a tick of the audio timer after leaving (before the screen is destroyed) would use the released player
        Thread.sleep(1100);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(c);
        AppRule.idle();
    }

    /** Audio that cannot be loaded leaves the details and the content working (no crash, no time shown). */
    @Test
    public void audioThatCannotLoad() throws InterruptedException {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // Uncaught exceptions on the test thread are collected instead of ending the test; the
        // previous handler is put back in the finally block.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            AppRule.loggedIn();
            // A null url registers no media info, so this course's audio cannot be prepared.
            CourseDetailsTest.players(null, 0);
            LoreDetailsActivity d = Screens.details(4);
            d.findViewById(R.id.tv_free).performClick();
            AppRule.waitFor(() -> "立即查看".equals(AppRule.text(d.getWindow().getDecorView(), R.id.tv_btn)));
            Screens.drain();
            d.findViewById(R.id.ll_btn).performClick();
            ImageOrAudioActivity c = Screens.follow(ImageOrAudioActivity.class);
            assertTrue(Screens.visible(c, R.id.ll_play));
            // About one second of real time in 20 ms steps, idling between them, so that callbacks
            // from other threads reach the main looper and run.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                AppRule.idle();
            }
            assertEquals("[]", crashes.toString());
            // Passes only if the details show 00:00 and the content's time is empty or 00:00, so
            // that no real duration is shown.
            assertEquals("00:00", AppRule.text(d.getWindow().getDecorView(), R.id.tv_time) + AppRule.text(c.getWindow().getDecorView(), R.id.tv_time).replace("00:00", ""));
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
    }
}
