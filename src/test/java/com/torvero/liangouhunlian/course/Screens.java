package com.torvero.liangouhunlian.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.fragment.SecondFragment;
import com.torvero.liangouhunlian.ui.second.LoreDetailsActivity;
import com.torvero.liangouhunlian.ui.second.fragment.LoreFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the course tests do as a user: open the courses tab, tap rows, follow the screens the app opens. */
final class Screens {

    private Screens() {
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Forgets the screens started so far. */
    static void drain() {
        while (app().getNextStartedActivity() != null) {
            // skip
        }
    }

    /** The next screen the app starts, which must be of the given class. */
    static Intent next(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        AppRule.waitFor(() -> (found[0] = app().getNextStartedActivity()) != null);
        assertEquals(type.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** Follows the next screen the app starts. */
    static <T extends Activity> T follow(Class<T> type) {
        T activity = Robolectric.buildActivity(type, next(type)).setup().get();
        AppRule.idle();
        return activity;
    }

    /** The courses tab: MainActivity, the 内容 page of the second tab, once its list has come. */
    static RecyclerView coursesTab() {
        MainActivity main = AppRule.start().get();
        AppRule.settled(main);
        main.findViewById(R.id.main_tab_second).performClick();
        AppRule.idle();
        SecondFragment second = AppRule.shown(main, SecondFragment.class);
        LoreFragment[] lore = new LoreFragment[1];
        AppRule.waitFor(() -> {
            for (Fragment f : second.getChildFragmentManager().getFragments())
                if (f instanceof LoreFragment && f.getView() != null) lore[0] = (LoreFragment) f;
            return lore[0] != null && ((RecyclerView) lore[0].getView().findViewById(R.id.r_list)).getAdapter().getItemCount() > 1;
        });
        return lore[0].getView().findViewById(R.id.r_list);
    }

    /** The details of course id, opened as a user opens them from the courses tab (course 1 by its banner), once loaded. */
    static LoreDetailsActivity details(int id) {
        RecyclerView list = coursesTab();
        drain();
        if (id == 1) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                    ((android.view.ViewGroup) list.findViewById(R.id.banner_normal)).getChildAt(0);
            ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        } else {
            AppRule.row(list, 12 - id).findViewById(R.id.cl_main).performClick();
        }
        LoreDetailsActivity details = follow(LoreDetailsActivity.class);
        AppRule.waitFor(() -> AppRule.text(details.getWindow().getDecorView(), R.id.tv_title).length() > 0);
        return details;
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The dialog on top, with the texts it shows. */
    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppRule.texts(dialog.getWindow().getDecorView()).toString() : "";
    }

    /** The header's right button (share). */
    static void tapRight(BaseActivity activity) {
        activity.getHeaderRight().performClick();
        AppRule.idle();
    }
}
