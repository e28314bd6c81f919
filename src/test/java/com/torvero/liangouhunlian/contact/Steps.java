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

    /** The last row the server stored in one of its lists (e.g. "complaints"), null for none. */
    static JSONObject lastStored(String list) {
        return com.torvero.liangouhunlian.AppRule.stored(list, rows -> rows.isEmpty() ? null : rows.get(rows.size() - 1));
    }
}
