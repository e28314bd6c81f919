package com.torvero.liangouhunlian;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import server.MockServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the server replacement on a free loopback port, the app's start, waiting for its answers. */
public final class AppRule {

    private static MockServer server;
    private static final AtomicInteger PHONES = new AtomicInteger();

    private AppRule() {
    }

    /** Starts the server replacement (once per test class loader) and points the app at it. */
    public static MockServer server() {
        if (server == null) {
            server = MockServer.start(0);
            System.setProperty("api.base_url", server.baseUrl());
        }
        return server;
    }

    /** The app's start: the launcher activity, set up and resumed, after the server is up. */
    public static ActivityController<MainActivity> start() {
        server();
        try {
            // ButterKnife's click debouncer is process-wide: one left off by an earlier test's last tap is turned on again.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** A mobile number that no test used before in this run. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() + (int) (System.nanoTime() % 1000) * 10000);
    }

    /** Posts a form to the server replacement directly (for setting up data) and returns its answer. */
    public static com.alibaba.fastjson.JSONObject post(String path, String... keysAndValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(server().baseUrl() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an account on the server replacement, with the code that getcode gives. */
    public static void register(String phone, String password) {
        String msg = post("api/Check_Code/getcode", "phone", phone, "type", "1").getString("msg");
        String code = msg.substring(msg.length() - 4);
        if (post("api/member/add", "phone", phone, "password", password, "code", code).getIntValue("status") != 1) {
            throw new AssertionError("register failed for " + phone);
        }
    }

    /** Logs in through the app's own LoginActivity, as a user does, and waits until the user is stored. */
    public static void login(String phone, String password) {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> login.isFinishing() && MyApplication.myShare.getString("USER_DATA").contains(phone));
    }

    /** A new account, logged in. */
    public static String loggedIn() {
        String phone = newPhone();
        register(phone, "123456");
        login(phone, "123456");
        return phone;
    }

    /** Runs the main looper until the condition holds (network answers come back on it), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Waits until the screen's progress dialog is gone, that is, until its requests have answered. */
    public static void settled(BaseActivity screen) {
        waitFor(() -> !screen.buildProgressDialog(true).isShowing());
    }

    /** The text of the TextView with that id under the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The fragment of the given class that the activity shows, or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
