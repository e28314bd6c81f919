/*
 * Sets up a fragment's shared state and lifecycle. onAttach stores the host activity and the
 * stored preferences. onActivityCreated then runs view setup and data loading on the view that
 * onCreateView returned. Views registered with getViewAndClick send their clicks through onClick
 * to onViewClick, and startAct opens activities with an optional bundle.
 */
package com.torvero.liangouhunlian.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.liangouhunlian.interf.IBaseFragment;

/**
 * Base of the tab and list fragments. onCreateView builds the view with onInitView, then
 * initView() and initData() run, each time the view is made. context is the host activity.
 */
public abstract class BaseFragment extends Fragment implements IBaseFragment, View.OnClickListener {

    protected Context context;
    protected MyApplication.MyShare myShare;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context comes from getActivity() rather than the argument, so it holds the host activity
        // that startAct builds its Intent from.
        this.context = getActivity();
        myShare = MyApplication.myShare;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInitView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView has returned the view, so initView can look up views; it
        // runs again each time the view is rebuilt.
        initView();
        initData();
    }

    /**
     * Empty by default; MainActivity calls it when an existing tab is shown again, so a tab
     * overrides it to refresh.
     */
    @Override
    public void onStartData() {
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick(View view) {
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public MyApplication getApp() {
        return MyApplication.getApp();
    }

    public <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public <T extends View> T getViewAndClick(View parent, int id) {
        T view = getView(parent, id);
        view.setOnClickListener(this);
        return view;
    }

    public void startAct(Class<?> cls) {
        startAct(cls, null);
    }

    public void startAct(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            // With a null bundle no extra is added, so the opened activity finds nothing under
            // TAG_BUNDLE.
            intent.putExtra(BaseActivity.TAG_BUNDLE, bundle);
        }
        startActivity(intent);
    }
}
