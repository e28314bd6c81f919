/*
 * Shows a centred, dismissible confirmation box with a message, a cancel button and a confirm
 * button. The constructors and the chaining setters only store the text and the visibility flags.
 * initView is the one place this class applies them to the layout. A tap on either button notifies
 * a listener first and then dismisses the dialog: cancel goes to the ICancelListener kept here,
 * and confirm goes to the listener inherited from BaseDialog.
 */
package com.torvero.liangouhunlian.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.utils.AppUtil;

public class ConfirmDialog extends BaseDialog {

    Button btn_cancel;
    Button btn_confirm;
    /**
     * When true, initView hides the cancel button with GONE. When false, which is the default, the
     * button stays visible.
     */
    boolean cancelFlag;
    /**
     * When true, initView hides the confirm button with GONE. When false, which is the default,
     * the button stays visible.
     */
    boolean confirmFlag;
    private ICancelListener cancelListener;
    private String content;
    private String cancel;
    private String confirm;


    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, String content) {
        super(context);
        this.content = content;
    }

    public ConfirmDialog(Context context, String content, String cancel, String confirm) {
        super(context);
        this.content = content;
        this.cancel = cancel;
        this.confirm = confirm;

    }

    /**
     * The first argument hides the confirm button and the second hides the cancel button when
     * true. For example, setBtnGone(false, true) leaves only the confirm button. Returns this so
     * calls can be chained.
     */
    public ConfirmDialog setBtnGone(boolean confirmFlag,boolean cancelFlag) {
        this.confirmFlag = confirmFlag;
        this.cancelFlag = cancelFlag;

        return this;
    }

    public ConfirmDialog setBtnConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public void setCancelListener(ICancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public ICancelListener getCancelListener() {
        return cancelListener;
    }


    @Override
    protected int initLayoutId() {
        return R.layout.dlg_confirm;
    }

    @Override
    protected void initWindow() {
        windowDeploy(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Moves the centred window 45 dp off centre, converted to pixels for the screen's density.
        layoutParams.y += AppUtil.dip2px(getContext(), 45);
        getWindow().setAttributes(layoutParams);
        // 设置点击外围可消失
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initView() {
        btn_cancel = getViewAndClick(R.id.btn_cancel);
        btn_confirm = getViewAndClick(R.id.btn_confirm);

        TextView tv_content = getView(R.id.tv_content);
        // Null or empty texts leave the layout's own text in place, so the one- and two-argument
        // constructors keep the layout's default button labels.
        if (AppUtil.isNoEmpty(content)){
            tv_content.setText(content);
        }
        if (AppUtil.isNoEmpty(cancel)){
            btn_cancel.setText(cancel);
        }
        if (AppUtil.isNoEmpty(confirm)){
            btn_confirm.setText(confirm);
        }

        if (confirmFlag){
            btn_confirm.setVisibility(View.GONE);
        } else {
            btn_confirm.setVisibility(View.VISIBLE);
        }

        if (cancelFlag){
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // Back presses and outside taps also close the dialog but never reach this method, so
            // the cancel listener only hears about taps on the cancel button.
            case R.id.btn_cancel:
                if (getCancelListener()!= null) {
                    getCancelListener().onDlgCancel(this);
                }

                this.dismiss();
                break;
            case R.id.btn_confirm:
                if (getListener() != null) {
                    getListener().onDlgConfirm(this);
                }

                this.dismiss();
                break;

        }
    }
}
