/*
 * Shows msg in a Toast for the short duration from the given context.
 */
package com.torvero.liangouhunlian.utils.baseutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class MyToast {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
