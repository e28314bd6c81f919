package com.torvero.liangouhunlian.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: the stored preferences (myShare), the live activities (acts), the activities
 * of one order/pay flow (getAct) and a small in-memory value store shared between screens.
 */
public class MyApplication extends Application {

    private static MyApplication app;

    public static MyShare myShare;

    /**
     * Every live BaseActivity. A finishing activity leaves the list at once, so a loop that
     * finishes the others can read size() right after.
     */
    public List<Activity> acts = new CopyOnWriteArrayList<>();

    /**
     * Activities of the order/pay flow that add themselves; removeAct() finishes them together.
     */
    private List<Activity> actList = new ArrayList<>();

    private Map<String, Object> values = new HashMap<>();

    public static MyApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        myShare = new MyShare(this);
        RongIM.init(this);
        JPushInterface.init(this);
    }

    public List<Activity> getAct() {
        return actList;
    }

    public void removeThisAct(Activity activity) {
        actList.remove(activity);
    }

    /**
     * Finishes every activity of the order/pay flow.
     */
    public void removeAct() {
        List<Activity> list = new ArrayList<>(actList);
        actList.clear();
        for (Activity act : list) {
            if (!act.isFinishing()) {
                act.finish();
            }
        }
    }

    /**
     * Finishes every live activity (used on logout).
     */
    public void clear() {
        for (Activity act : acts) {
            act.finish();
        }
        acts.clear();
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void removeValue(String key) {
        values.remove(key);
    }

    /**
     * Wrapper of the app's SharedPreferences.
     */
    public static class MyShare {

        private SharedPreferences sp;

        public MyShare(Context context) {
            sp = context.getSharedPreferences("app_share", Context.MODE_PRIVATE);
        }

        public String getString(String key) {
            return sp.getString(key, "");
        }

        public void putString(String key, String value) {
            sp.edit().putString(key, value).apply();
        }

        public void clear() {
            sp.edit().clear().apply();
        }
    }
}
