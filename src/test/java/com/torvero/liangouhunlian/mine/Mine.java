package com.torvero.liangouhunlian.mine;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.torvero.liangouhunlian.*;
import com.torvero.liangouhunlian.ui.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.time.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Test support of the mine tests: screens opened, lists, pickers and dialogs. */
final class Mine {

    private Mine() {
    }

    /** The app started and the mine tab chosen. */
    static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> main = AppRule.start();
        forgetStarted(main.get());
        main.get().findViewById(R.id.main_tab_fourthly).performClick();
        AppRule.idle();
        return main;
    }

    /** Forgets the screens started so far (the login's return to MainActivity), so the next one is a tap's. */
    static void forgetStarted(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The screen the activity started last, checked to be of that class, set up. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        AppRule.idle();
        return controller;
    }

    /** Lets delayed main-thread work (handlers posting after a delay) run. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString();
    }

    /** The list of the fragment of that class in the activity. */
    static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.r_list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Taps the view that opens a picker, turns its wheels to the given positions and confirms. */
    static void pick(Activity activity, int id, int... positions) {
        activity.findViewById(id).performClick();
        View root = dialog().getWindow().getDecorView();
        List<android.widget.NumberPicker> wheels = new ArrayList<>();
        wheels(root, wheels);
        for (int i = 0; i < positions.length; i++) {
            wheels.get(i).setValue(positions[i]);
        }
        root.findViewWithTag("btnSubmit").performClick();
    }

    private static void wheels(View view, List<android.widget.NumberPicker> out) {
        if (view instanceof android.widget.NumberPicker) {
            out.add((android.widget.NumberPicker) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                wheels(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The list refreshed shows ten rows; a load-more that fails, then one that shows the eleventh. */
    static void pagedAfterAFailure(com.torvero.liangouhunlian.common.BaseActivity screen, RecyclerView list) {
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = (com.scwang.smartrefresh.layout.SmartRefreshLayout) list.getParent();
        AppRule.settled(screen);
        refresh.autoRefresh();
        AppRule.waitFor(() -> count(list) == 10);
        AppRule.failedLoadMore(screen, refresh);
        refresh.autoLoadMore();
        AppRule.waitFor(() -> count(list) == 11);
    }

    /** Answers the picker the activity started last with a small picture file. */
    static void pickPicture(Activity activity, String name) {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File file = new File(activity.getCacheDir(), name);
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
