package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView's OnOptionsSelectListener (not served here): the positions
 * picked in each column when the picker is confirmed (0 for a column that is not shown).
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
