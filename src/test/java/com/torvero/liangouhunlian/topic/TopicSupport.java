package com.torvero.liangouhunlian.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.fragment.SecondFragment;
import com.torvero.liangouhunlian.ui.second.TopicDetailsActivity;
import com.torvero.liangouhunlian.ui.second.fragment.TopicFragment;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the topic tests: the topics tab, a reply line, a topic opened, waiting for a screen's requests. */
final class TopicSupport {

    private TopicSupport() {
    }

    /**
     * Taps the bottom tab 课程/话题 and its tab 话题, each once the screen's requests are answered
     * (their shared loading dialog is modal), and waits for the first page of topics.
     */
    static TopicFragment openTopics(MainActivity main) {
        AppRule.waitFor(() -> main.getCompositeDisposable().size() == 0);
        main.findViewById(R.id.main_tab_second).performClick();
        AppRule.waitFor(() -> {
            SecondFragment shown = AppRule.shown(main, SecondFragment.class);
            if (shown == null || shown.getChildFragmentManager().getFragments().size() < 2) {
                return false;
            }
            for (Fragment f : shown.getChildFragmentManager().getFragments()) {
                if (f.getView() == null) {
                    return false;
                }
            }
            return main.getCompositeDisposable().size() == 0;
        });
        SecondFragment second = AppRule.shown(main, SecondFragment.class);
        ((TabLayout) second.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppRule.idle();
        TopicFragment topics = null;
        for (Fragment f : second.getChildFragmentManager().getFragments()) {
            if (f instanceof TopicFragment) {
                topics = (TopicFragment) f;
            }
        }
        RecyclerView list = topics.getView().findViewById(R.id.r_list);
        waitFor(main, () -> list.getAdapter().getItemCount() > 1);
        return topics;
    }

    /**
     * Waits until the condition holds and all the screen's requests are answered: a request
     * started before an older one ends would be dropped, as the older one's end dismisses their
     * shared loading dialog, whose dismiss listener disposes the newest request.
     */
    static void waitFor(BaseActivity screen, Callable<Boolean> condition) {
        AppRule.waitFor(() -> condition.call() && screen.getCompositeDisposable().size() == 0);
    }

    /** The reply line at a position under the comment at a position of the details' comment list. */
    static TextView reply(RecyclerView comments, int comment, int position) {
        RecyclerView replies = AppRule.row(comments, comment).findViewById(R.id.r_list);
        return replies.getChildAt(position).findViewById(R.id.tv_content);
    }

    /** Taps the topic row at the position of the topics tab and opens the details screen the app starts. */
    static TopicDetailsActivity openTopic(Activity from, RecyclerView list, int position) {
        AppRule.row(list, position).findViewById(R.id.cl_main).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        TopicDetailsActivity details = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        waitFor(details, () -> !((TextView) details.findViewById(R.id.tv_time)).getText().toString().isEmpty());
        return details;
    }
}
