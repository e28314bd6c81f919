package com.torvero.liangouhunlian.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.torvero.liangouhunlian.AppRule;
import com.torvero.liangouhunlian.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Steps the account tests share: the screen the app opened, typing, toasts, the SMS code. */
final class Steps {

    private Steps() {
    }

    /** The intent of the last activity of the given class that the app started. */
    static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        assertNotNull(type.getSimpleName() + " not started", found);
        return found;
    }

    /** Opens the screen of the given class that the app started, as the system would. */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast, the sign that the server answered. */
    static void waitToast(String text) {
        AppRule.waitFor(() -> text.equals(toast()));
    }

    /** Taps the confirm or cancel button of the dialog on top. */
    static String answerDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String content = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        dialog.findViewById(button).performClick();
        AppRule.idle();
        return content;
    }

    /** The code the user reads in the SMS: the server sends a fresh one for the phone. */
    static String smsCode(String phone, String type) {
        String msg = AppRule.post("api/Check_Code/getcode", "phone", phone, "type", type).getString("msg");
        return msg.substring(msg.length() - 4);
    }

    /** Fills the code and both passwords of the register, forget and change-password screens. */
    static void fill(Activity activity, String code, String password, String password2) {
        type(activity, R.id.et_verify, code);
        type(activity, R.id.et_password, password);
        type(activity, R.id.et_password2, password2);
    }

    /** Each row: phone, code, password, confirmation, then the toast the button must show. */
    static void checks(Activity activity, int button, String[]... rows) {
        for (String[] row : rows) {
            type(activity, R.id.et_phone, row[0]);
            fill(activity, row[1], row[2], row[3]);
            tap(activity, button);
            assertEquals(row[0] + "/" + row[1] + "/" + row[2] + "/" + row[3], row[4], toast());
        }
    }
}
