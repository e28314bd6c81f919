/*
 * Drives the games sub-tab of the app's third main tab in a Robolectric-run MainActivity, against
 * category and card rows the test server keeps. The first test flips cards in turn. Each flip
 * records a play and opens one GameDialog, whose 去看看 starts the event, course or topic details
 * with a TAG_BUNDLE. Taking that button or closing the dialog removes the card from the pager. The
 * second test puts an empty category first in the stored gameCats and removes it again in its
 * finally block. The helpers open the tab, tap the card at the pager's current place and find the
 * single showing GameDialog.
 */
package com.torvero.liangouhunlian.contact;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.dialog.GameDialog;
import com.torvero.liangouhunlian.ui.fragment.ThirdlyFragment;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Game categories with their cards; a card flips into GameDialog, whose 去看看 opens what it links to, and closing it takes the card away. */
    @Test
    public void cardsFlipAndLeadToContent() throws Exception {
        MainActivity main = gamesTab();
        View third = AppRule.shown(main, ThirdlyFragment.class).getView();
        ViewPager titles = third.findViewById(R.id.viewpage_title);
        ViewPager cards = third.findViewById(R.id.viewpage_content);
        // Both pagers get their adapters only after the server data arrives, so waiting for two
        // cards makes sure the first category is loaded before its intro is read.
        AppRule.waitFor(() -> titles.getAdapter() != null && cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        assertEquals("[翻开一张卡片，看看今天的缘分]", ((TextView) titles.getChildAt(0).findViewById(R.id.tv_intro)).getText().toString());

        // the first card (an event): flipped, its 去看看 on the card only says so, the dialog's opens the event
        flip(cards);
        // Each flip stores a play on the server, and this one must name game 1, the first card's
        // game.
        AppRule.waitFor(() -> Steps.lastStored("gamePlays") != null && Steps.lastStored("gamePlays").getIntValue("game_id") == 1);
        View card = cards.getChildAt(0);
        // The button on the card only shows a toast; the dialog opened by the flip holds the real
        // link.
        card.findViewById(R.id.go_to_see).performClick();
        assertEquals("去看看", ShadowToast.getTextOfLatestToast());
        // flipped first runs the main looper a second ahead so the flip finishes before the dialog
        // is looked up.
        Dialog dialog = flipped();
        assertEquals("去参加一场茶话会", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The dialog's body is HTML loaded into the WebView as data, read back from the shadow's
        // last loadDataWithBaseURL call.
        assertEquals("<p>今天适合认识新朋友，去茶话会看看吧。</p>", shadowOf((WebView) dialog.findViewById(R.id.bridge_webview)).getLastLoadDataWithBaseURL().data);
        dialog.findViewById(R.id.go_to_see).performClick();
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(1, event.getBundleExtra("TAG_BUNDLE").getInt("type"));
        // Lets the dismissal and the removal of the card, posted to the main looper, run before
        // the checks.
        AppRule.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, cards.getAdapter().getCount());
        // The child count checks that the pager dropped the page's view as well as the adapter's
        // row, going from 2 to 1.
        assertEquals(1, cards.getChildCount());

        // the next card leads to a course; closing its dialog also takes the card away
        flip(cards);
        dialog = flipped();
        dialog.findViewById(R.id.go_to_see).performClick();
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(LoreDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("1", course.getBundleExtra("TAG_BUNDLE").getString("id"));
        AppRule.idle();
        assertEquals(0, cards.getAdapter().getCount());

        // the second category: ten cards, more when the last is reached; a topic card
        titles.setCurrentItem(1);
        AppRule.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 10);
        // Reaching the last index of ten cards (9) loads more, so the count goes from 10 to 11.
        cards.setCurrentItem(9);
        AppRule.waitFor(() -> cards.getAdapter().getCount() == 11);
        cards.setCurrentItem(0);
        AppRule.idle();
        flip(cards);
        dialog = flipped();
        // Closing with iv_close removes the card as well, so 11 becomes 10.
        dialog.findViewById(R.id.iv_close).performClick();
        AppRule.idle();
        assertEquals(10, cards.getAdapter().getCount());
        flip(cards);
        flipped().findViewById(R.id.go_to_see).performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", topic.getBundleExtra("TAG_BUNDLE").getString("id"));
    }

    /** A first category without cards: the next category's cards still show. */
    @Test
    public void firstCategoryWithoutCards() {
        // A category with id 99 that has no cards.
        com.alibaba.fastjson.JSONObject empty = com.alibaba.fastjson.JSON.parseObject("{\"id\": 99, \"title\": \"空\", \"description\": \"空\"}");
        // Inserted at index 0 so that the empty category comes first in the stored list.
        AppRule.stored("gameCats", rows -> { rows.add(0, empty); return null; });
        try {
            View third = AppRule.shown(gamesTab(), ThirdlyFragment.class).getView();
            ViewPager titles = third.findViewById(R.id.viewpage_title);
            // Three titles: the empty category plus the two the server already keeps.
            AppRule.waitFor(() -> titles.getAdapter() != null && titles.getAdapter().getCount() == 3);
            titles.setCurrentItem(1);
            ViewPager cards = third.findViewById(R.id.viewpage_content);
            // The second page is the category that is normally first, which has two cards.
            AppRule.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        } finally {
            // Removes the added row so later tests see the usual categories.
            AppRule.stored("gameCats", rows -> rows.remove(empty));
        }
    }

    /** Logged in, on the games tab. */
    private static MainActivity gamesTab() {
        // Logging in before start means MainActivity comes up for a logged-in user.
        AppRule.loggedIn();
        MainActivity main = AppRule.start().get();
        main.findViewById(R.id.main_tab_thirdly).performClick();
        AppRule.settled(main);
        ((TabLayout) AppRule.shown(main, ThirdlyFragment.class).getView().findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppRule.idle();
        return main;
    }

    /** Taps the card the pager shows (the topmost page at the current place). */
    private static void flip(ViewPager cards) {
        // The scan runs from the last child back, so among pages at the same place the one added
        // last is tapped. A page is in view when its left edge equals the pager's scroll, e.g.
        // left 720 with scrollX 720.
        for (int i = cards.getChildCount() - 1; i >= 0; i--) {
            View page = cards.getChildAt(i);
            if (page.getLeft() - cards.getScrollX() == 0) {
                page.findViewById(R.id.cl_main).performClick();
                return;
            }
        }
        // Fails the test when no page sits at the pager's current scroll position.
        throw new AssertionError("no card shown");
    }

    /** Lets the flip run to its end; the one GameDialog it opened. */
    private static Dialog flipped() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRule.idle();
        int shown = 0;
        Dialog game = null;
        // getShownDialogs also lists dialogs shown earlier and since dismissed, so only those
        // still showing are counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GameDialog && dialog.isShowing()) {
                shown++;
                game = dialog;
            }
        }
        // Exactly one GameDialog may be showing; a second one would point to a flip handled twice.
        assertEquals(1, shown);
        return game;
    }
}
