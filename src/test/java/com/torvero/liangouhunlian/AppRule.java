package com.torvero.liangouhunlian;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.retrofit.ApiService;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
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

    /** An account on the server replacement with its own session cookie, posting forms as that user (for setting up data). */
    public static final class User {
        public final String phone;
        public final String id;
        /** The nickname the account had when it logged in here. */
        public final String nickname;
        private final List<Cookie> cookies = new ArrayList<>();
        private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                cookies.addAll(list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();

        /** A new account (password 123456), registered and logged in on its own session. */
        public User() {
            this(newPhone(), true);
        }

        /** The account of that phone (password 123456), logged in on its own session. */
        public User(String phone) {
            this(phone, false);
        }

        private User(String phone, boolean register) {
            if (register) {
                AppRule.register(phone, "123456");
            }
            this.phone = phone;
            com.alibaba.fastjson.JSONObject user = post("api/member/login", "phone", phone, "password", "123456").getJSONObject("data");
            id = user.getString("id");
            nickname = user.getString("nickname");
        }

        /** Posts a form as this user and returns the server's answer. */
        public com.alibaba.fastjson.JSONObject post(String path, String... keysAndValues) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                form.add(keysAndValues[i], keysAndValues[i + 1]);
            }
            Request request = new Request.Builder().url(server().baseUrl() + path).post(form.build()).build();
            try (Response response = client.newCall(request).execute()) {
                return JSON.parseObject(response.body().string());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Uses one of the server replacement's stored lists (e.g. "orders", "complaints"), the live list,
     * while holding the lock the server's requests run under, and returns what the use returns.
     */
    @SuppressWarnings("unchecked")
    public static <T> T stored(String list, Function<List<com.alibaba.fastjson.JSONObject>, T> use) {
        try {
            java.lang.reflect.Field store = server().getClass().getDeclaredField("store");
            java.lang.reflect.Field api = server().getClass().getDeclaredField("api");
            store.setAccessible(true);
            api.setAccessible(true);
            Object st = store.get(server());
            java.lang.reflect.Field rows = st.getClass().getDeclaredField(list);
            rows.setAccessible(true);
            synchronized (api.get(server())) {
                return use.apply((List<com.alibaba.fastjson.JSONObject>) rows.get(st));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the step while every request the app makes answers a server failure (status 0, "服务器繁忙")
     * instead of reaching the server; requests made after it go to the server again.
     */
    public static void failing(Runnable step) {
        try {
            java.lang.reflect.Field field = ApiUtil.class.getDeclaredField("apiService");
            field.setAccessible(true);
            ApiService online = ApiUtil.getApiService();
            BaseEntity<Object> failure = new BaseEntity<>();
            failure.setMsg("服务器繁忙");
            field.set(null, java.lang.reflect.Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                    new Class<?>[]{ApiService.class}, (proxy, method, args) -> Observable.just(failure)));
            try {
                step.run();
            } finally {
                field.set(null, online);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A load-more on the screen that the server fails, waited for; the caller loads more again. */
    public static void failedLoadMore(BaseActivity screen, com.scwang.smartrefresh.layout.api.RefreshLayout refresh) {
        failing(() -> {
            refresh.autoLoadMore();
            settled(screen);
        });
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

    /** The view of the list's row at the adapter position, scrolled to and laid out on a tall list, as the list shows it. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position + " in " + list.getAdapter().getItemCount() + " rows: " + texts(list));
        }
        return holder.itemView;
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
