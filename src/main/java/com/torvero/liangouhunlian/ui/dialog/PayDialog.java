/*
 * Shows a bottom sheet with two payment buttons. The choice is reported to the BaseDialog listener
 * through the dialog's tag, which is set to "wechat" or "alipay", and the dialog then dismisses
 * itself.
 */
package com.torvero.liangouhunlian.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseDialog;

public class PayDialog extends BaseDialog {


    public PayDialog(Context context) {
        super(context);

    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_pay;
    }

    @Override
    protected void initWindow() {
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // 设置点击外围可消失
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initView() {

        getViewAndClick(R.id.wechat);

        getViewAndClick(R.id.alipay);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.wechat:
               // The tag is set before the listener is called, so onDlgConfirm can read which
               // button was tapped.
               this.setTag("wechat");
                break;
            case R.id.alipay:
                this.setTag("alipay");
                break;
        }
        if (getListener() != null){
            getListener().onDlgConfirm(this);
        }

        dismiss();
    }
}
