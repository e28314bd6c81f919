package com.torvero.liangouhunlian.event;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.home.ActionDetailsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** Test support of the event tests: accounts with their own session, data set-up, screens. */
final class EventData {

    /** The finished event of data.json. */
    static final String FINISHED = "4";

    private EventData() {
    }

    /** A new account on the server replacement with its own session cookie, for setting up data. */
    static final class Account {
        final String phone = AppRule.newPhone();
        final List<Cookie> cookies = new ArrayList<>();
        final OkHttpClient http = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                cookies.addAll(list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();
        final JSONObject user;

        Account() {
            AppRule.register(phone, "123456");
            user = post("api/member/login", "phone", phone, "password", "123456").getJSONObject("data");
        }

        String id() {
            return user.getString("id");
        }

        JSONObject post(String path, String... kv) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < kv.length; i += 2) {
                form.add(kv[i], kv[i + 1]);
            }
            Request request = new Request.Builder().url(AppRule.server().baseUrl() + path).post(form.build()).build();
            try (Response response = http.newCall(request).execute()) {
                return JSON.parseObject(response.body().string());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Adds a row to one of the server replacement's lists ("orders", "collects"): the only way to
     * have joined an event that has since finished, or more rows than its four events give.
     */
    @SuppressWarnings("unchecked")
    static void addRow(String list, Object... kv) {
        try {
            Field store = AppRule.server().getClass().getDeclaredField("store");
            Field api = AppRule.server().getClass().getDeclaredField("api");
            store.setAccessible(true);
            api.setAccessible(true);
            Object st = store.get(AppRule.server());
            Field rows = st.getClass().getDeclaredField(list);
            rows.setAccessible(true);
            JSONObject row = new JSONObject(true);
            for (int i = 0; i < kv.length; i += 2) {
                row.put((String) kv[i], kv[i + 1]);
            }
            synchronized (api.get(AppRule.server())) {
                ((List<JSONObject>) rows.get(st)).add(0, row);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** The shown row of the list whose texts hold text. */
    static View row(Activity activity, RecyclerView list, String text) {
        layout(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRule.texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + AppRule.texts(list));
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

    /** Taps the home list's row of the event with this title and waits for its details. */
    static ActivityController<ActionDetailsActivity> open(MainActivity main, String title) {
        RecyclerView home = main.findViewById(R.id.lr_list);
        AppRule.waitFor(() -> home.getAdapter().getItemCount() > 4);
        row(main, home, title).findViewById(R.id.ll_back).performClick();
        ActivityController<ActionDetailsActivity> details = started(main, ActionDetailsActivity.class);
        AppRule.waitFor(() -> ((TextView) details.get().findViewById(R.id.tv_num)).length() > 0);
        return details;
    }
}
