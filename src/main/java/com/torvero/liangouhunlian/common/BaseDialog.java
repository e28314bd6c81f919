package com.torvero.liangouhunlian.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torvero.liangouhunlian.R;

/**
 * Base of the app's dialogs. The layout, window, views and data are set up in onCreate, that is
 * on the first show, so subclasses may fill their fields after super(context). Clicks on views
 * registered through getViewAndClick / setOnClickListener reach onViewClick.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    public interface IConfirmListener {
        void onDlgConfirm(BaseDialog dlg);
    }

    public interface ICancelListener {
        void onDlgCancel(BaseDialog dlg);
    }

    private IConfirmListener listener;
    private Object tag;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
    }

    protected abstract int initLayoutId();

    protected abstract void initWindow();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onViewClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayoutId());
        initWindow();
        initView();
        initData();
    }

    /**
     * Sets the window's width, height (pixels or MATCH_PARENT / WRAP_CONTENT) and gravity.
     */
    protected void windowDeploy(int width, int height, int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
    }

    protected <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    protected <T extends View> T getViewAndClick(int id) {
        T view = getView(id);
        view.setOnClickListener(this);
        return view;
    }

    protected void setOnClickListener(int id) {
        findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public IConfirmListener getListener() {
        return listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
