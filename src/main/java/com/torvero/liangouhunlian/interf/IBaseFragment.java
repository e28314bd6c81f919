/*
 * The fragment version of the same hooks. onInitView receives the inflater, container and saved
 * state and returns the root View, and the data, setup, click and left/right hooks are declared
 * alongside it.
 */
package com.torvero.liangouhunlian.interf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IBaseFragment {

    View onInitView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState);

    void onStartData();

    void initView();

    void onViewClick(View view);

    void initData();

    void onLeftClick();

    void onRightClick(View view);

}
