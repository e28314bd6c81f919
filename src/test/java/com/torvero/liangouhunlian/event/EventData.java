package com.torvero.liangouhunlian.event;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Test support of the event tests: data set-up on the server, screens. */
final class EventData {

    /** The finished event of data.json. */
    static final String FINISHED = "4";

    private EventData() {
    }

    /**
     * Adds a row to one of the server replacement's lists ("orders", "collects"): the only way to
     * have joined an event that has since finished, or more rows than its four events give.
     */
    static void addRow(String list, Object... kv) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        AppRule.stored(list, rows -> {
            rows.add(0, row);
            return null;
        });
    }

    /** uid took part in the event (a paid order). */
    static void joined(String uid, String event) {
        addRow("orders", "id", 900000 + (int) (System.nanoTime() % 90000), "order_num", "T" + System.nanoTime(),
                "uid", Integer.parseInt(uid), "kind", 1, "target_id", Integer.parseInt(event), "price", "0.00",
                "status", 1, "create_time", System.currentTimeMillis());
    }

    /** Lays the whole screen out on a tall window, so that every row of its lists is bound. */
    static void layout(Activity activity) {
        AppRule.idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 12000);
    }

    /** The screen the activity started, set up. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** Waits until the screen of this type is started (the latest started one) and sets it up. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        AppRule.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && type.getName()
                .equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The position of the first row of the list whose texts hold text. */
    static int at(RecyclerView list, String text) {
        int at = 0;
        while (!AppRule.texts(AppRule.row(list, at)).toString().contains(text)) {
            at++;
        }
        return at;
    }

    /** Taps the home list's row of the event with this title and waits for its details. */
    static ActivityController<ActionDetailsActivity> open(MainActivity main, String title) {
        RecyclerView home = main.findViewById(R.id.lr_list);
        AppRule.waitFor(() -> home.getAdapter().getItemCount() > 4);
        AppRule.row(home, at(home, title)).findViewById(R.id.ll_back).performClick();
        ActivityController<ActionDetailsActivity> details = started(main, ActionDetailsActivity.class);
        AppRule.waitFor(() -> ((TextView) details.get().findViewById(R.id.tv_num)).length() > 0);
        return details;
    }
}
