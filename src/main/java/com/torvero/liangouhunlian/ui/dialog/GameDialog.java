/*
 * Shows a centred dialog that back presses and outside taps can't close. It holds the title and
 * HTML body of a GameImageBean, with the body rendered in a MyWebView. initView binds the views
 * and sets the title, and initData then prepares the web view and loads the bean's content into
 * it. Only the close icon dismisses the dialog. The go-to-see button just calls the listener and
 * leaves the dialog open, so closing it is up to that listener or the close icon.
 */
package com.torvero.liangouhunlian.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.GameImageBean;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.ui.web.MyWebView;
import com.torvero.liangouhunlian.utils.AppUtil;

public class GameDialog extends BaseDialog {

    private GameImageBean bean;
    ImageView iv_close;
    MyWebView webView;

    public GameDialog(Context context, GameImageBean bean) {
        super(context);

        this.bean = bean;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_game;
    }

    @Override
    protected void initWindow() {
        windowDeploy(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.y += AppUtil.dip2px(getContext(), 45);
        getWindow().setAttributes(layoutParams);
        // 设置点击外围不可消失
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView() {
        iv_close = getView(R.id.iv_close);
        iv_close.setOnClickListener(this);

        TextView go_to_see = getView(R.id.go_to_see);
        go_to_see.setOnClickListener(this);

        webView = getView(R.id.bridge_webview);


        TextView tv_title = getView(R.id.tv_title);
        // The bean given to the constructor is read here without a null check, so it must not be
        // null.
        tv_title.setText(bean.getTitle());
    }

    @Override
    protected void initData() {
        webView.initWebView();
        // With null or empty content nothing is loaded, and the web view stays blank after
        // initWebView. Otherwise the HTML is loaded as UTF-8 with a null base URL, so relative
        // links inside it have no base to resolve against.
        if (!TextUtils.isEmpty(bean.getContent())) {
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.loadDataWithBaseURL(null, bean.getContent(), "text/html; charset=UTF-8", null, null);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:

                this.dismiss();
                break;
            case R.id.go_to_see:
                if (getListener() != null) {
                    getListener().onDlgConfirm(this);
                }
                break;

        }
    }
}
