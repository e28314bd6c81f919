/*
 * Declares the hooks an activity implements: creation with its Intent, start of data, view and
 * data setup, view clicks, and left and right actions.
 */
package com.torvero.liangouhunlian.interf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface IBaseActivity {

    void onCreate(Bundle savedInstanceState, Intent intent);

    void onStartData();

    void initView();

    void onViewClick(View view);

    void initData();

    void onLeftClick();

    void onRightClick(View view);

}
