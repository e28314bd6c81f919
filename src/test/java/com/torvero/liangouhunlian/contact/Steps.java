package com.torvero.liangouhunlian.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.MyApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** Steps the contact tests share: the logged-in user's id, picking pictures, the server's stored rows. */
final class Steps {

    private Steps() {
    }

    /** The id of the user logged in on the app. */
    static String myId() {
        return JSON.parseObject(MyApplication.myShare.getString("USER_DATA")).getString("id");
    }

    /** A small picture file on the device. */
    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the add tile, then 相册 in the chooser, and answers the system picker with the files. */
    static void pickFromAlbum(Activity activity, View addTile, File... files) {
        addTile.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent answer = new Intent();
        ClipData clip = ClipData.newRawUri("pics", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        answer.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /** Another user's session on the server: registers and logs in, returns {cookie, id, nickname}. */
    static String[] otherUser() {
        String phone = com.torvero.liangouhunlian.AppRule.newPhone();
        com.torvero.liangouhunlian.AppRule.register(phone, "123456");
        Request login = new Request.Builder().url(com.torvero.liangouhunlian.AppRule.server().baseUrl() + "api/member/login")
                .post(new FormBody.Builder().add("phone", phone).add("password", "123456").build()).build();
        try (Response response = new OkHttpClient().newCall(login).execute()) {
            JSONObject user = JSON.parseObject(response.body().string()).getJSONObject("data");
            return new String[]{response.header("Set-Cookie").split(";")[0], user.getString("id"), user.getString("nickname")};
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a form as that user (for setting up data) and returns the answer's data. */
    static JSONObject postAs(String[] user, String path, String... keysAndValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(com.torvero.liangouhunlian.AppRule.server().baseUrl() + path)
                .header("Cookie", user[0]).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject answer = JSON.parseObject(response.body().string());
            if (answer.getIntValue("status") != 1) {
                throw new AssertionError(path + ": " + answer.getString("msg"));
            }
            return answer.getJSONObject("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The last row the server stored in one of its lists (e.g. "complaints"), null for none. */
    static JSONObject lastStored(String list) throws Exception {
        Object store = field(com.torvero.liangouhunlian.AppRule.server(), "store");
        List<?> rows = (List<?>) field(store, list);
        return rows.isEmpty() ? null : (JSONObject) rows.get(rows.size() - 1);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
