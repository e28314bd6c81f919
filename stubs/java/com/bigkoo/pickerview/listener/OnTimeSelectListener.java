package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Android-PickerView's OnTimeSelectListener (not served here): the date picked when
 * the picker is confirmed.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
