/*
 * Changes the account password through a verification-code flow on the act_forget layout and
 * relabels its button to submit. Tapping the code button validates the phone and sends a code
 * request; on success it starts a 60-second countdown that re-enables sending. canSendCode is the
 * state shared between the click handler, the request callback and the timer. Submitting rereads
 * every field, validates phone, code and both passwords in order, and calls the forget endpoint,
 * finishing on success. When the launching intent carries isLogined true, the phone must match the
 * logged-in user's phone.
 */
package com.torvero.liangouhunlian.ui.mine.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

public class ModifyPasswordActivity extends BaseActivity {

    @BindView(R.id.tv_verify)
    TextView tvVerify;
    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.et_verify)
    EditText etVerify;
    @BindView(R.id.ll_2)
    LinearLayout ll2;
    @BindView(R.id.ll_3)
    LinearLayout ll3;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.iv_password)
    ImageView ivPassword;
    @BindView(R.id.ll_4)
    LinearLayout ll4;
    @BindView(R.id.et_password2)
    EditText etPassword2;
    @BindView(R.id.iv_password2)
    ImageView ivPassword2;
    @BindView(R.id.forget_btn)
    TextView forgetBtn;
    @BindView(R.id.et_phone)
    EditText etPhone;

    /**
     * Last values read from the form; phone is rewritten by both the code request and the submit
     * handler, so each uses what was typed at its own tap.
     */
    String phone;
    String password;
    String password2;
    String verify;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_forget);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("修改密码");
        setHeaderLeft(R.mipmap.btn_back);
        // The shared layout's button is reused as the submit action, handled by the forget_btn
        // case below.
        forgetBtn.setText("提交");
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {

            case R.id.tv_verify:
                // canSendCode blocks repeat code requests. It goes false before the request and
                // returns to true only when the request fails or the 60 s countdown ends.
                if (canSendCode) {
                    phone = etPhone.getText().toString();
                    if (AppUtil.isEmpty(phone)) {
                        MyToast.show(context, "请输入手机号！");
                        return;
                    } else if (!AppUtil.isMobile(phone)) {
                        MyToast.show(context, "请输入正确的手机号！");
                        return;
                    }else if(getIntent().getBooleanExtra("isLogined",false)&&!phone.equals(userBean.getPhone())){
                        MyToast.show(context, "请输入当前登录的手机号！");
                        return;
                    }
                    canSendCode = false;
                    sendMessage(phone);
                }
                break;
            case R.id.iv_password:
                pwdShow(etPassword, ivPassword);
                break;
            case R.id.iv_password2:
                pwdShow(etPassword2, ivPassword2);
                break;
            case R.id.forget_btn:
                phone = etPhone.getText().toString();
                password = etPassword.getText().toString();
                password2 = etPassword2.getText().toString();
                verify = etVerify.getText().toString();
                // Checks run in the order phone, code, password, confirmation and stop at the
                // first failure, so each tap shows at most one toast.
                if (AppUtil.isEmpty(phone)) {
                    MyToast.show(context, "请输入手机号！");
                    return;
                } else if (!AppUtil.isMobile(phone)) {
                    MyToast.show(context, "请输入正确的手机号！");
                    return;
                }else if(getIntent().getBooleanExtra("isLogined",false)&&!phone.equals(userBean.getPhone())){
                    MyToast.show(context, "请输入当前登录的手机号！");
                    return;
                }
                if (AppUtil.isEmpty(verify)) {
                    MyToast.show(context, "请输入验证码！");
                    return;
                }else if(verify.length()!=4){
                    MyToast.show(context, "请输入4位验证码！");
                    return;
                }
                if (AppUtil.isEmpty(password)) {
                    MyToast.show(context, "请输入密码！");
                    return;
                } else if (password.length() > 16 || password.length() < 6) {
                    MyToast.show(context, "请输入6~16位密码！");
                    return;
                }

                if (AppUtil.isEmpty(password2)) {
                    MyToast.show(context, "请输入确认密码！");
                    return;
                } else if (password2.length() > 16 || password2.length() < 6) {
                    MyToast.show(context, "请输入6~16位确认密码！");
                    return;
                } else if (!password.equals(password2)) {
                    MyToast.show(context, "新密码与确认密码不一致！");
                    return;
                }

                forget(phone,password,verify);

                break;
        }
    }

    private void forget(String phone,String pwd,String code){
        ApiUtil.getApiService().forget(phone,pwd,code).compose(compose()).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onHandleSuccess(String s, String msg) {
                MyToast.show(context,"密码修改成功！");
                finish();
            }
        });
    }
    private boolean canSendCode = true;

    private void sendMessage(String phone) {
        // The countdown starts only after the server confirms the send; a failure instead restores
        // canSendCode so the user can retry at once.
        ApiUtil.getApiService().getcode(phone, "2").compose(compose()).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onHandleSuccess(String s, String msg) {
                MyToast.show(context, "短信发送成功");
                timer.start();
            }

            @Override
            public void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
                canSendCode = true;
            }
        });
    }

    /**
     * Created once with the activity and restarted for each successful send; it runs 60000 ms with
     * a tick every 1000 ms.
     */
    private android.os.CountDownTimer timer = new android.os.CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            if (isFinishing())
                timer.cancel();
            // Integer division truncates, e.g. 45300 ms remaining shows "45s".
            tvVerify.setText(millisUntilFinished / 1000 + "s");
            tvVerify.setTextColor(Color.parseColor("#3E3E3E"));
        }

        public void onFinish() {
            if (isFinishing())
                timer.cancel();
            // Re-enables the code button after the full minute.
            canSendCode = true;
            tvVerify.setText("重新获取");
            tvVerify.setTextColor(Color.parseColor("#FFFC5C7D"));

        }
    };

    public void pwdShow(EditText pwdTxt, ImageView iv) {
        // Compares against the exact hidden type, TYPE_CLASS_TEXT plus
        // TYPE_TEXT_VARIATION_PASSWORD; a field in that type is revealed, and a field in any other
        // type is hidden, so repeated taps alternate.
        if (pwdTxt.getInputType() == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD + EditorInfo.TYPE_CLASS_TEXT) {
            iv.setImageResource(R.mipmap.btn_1_pressed);
            pwdTxt.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Moves the cursor to the end of the text after the type change.
            pwdTxt.setSelection(pwdTxt.length());
        } else {
            iv.setImageResource(R.mipmap.btn_2_normal);
            pwdTxt.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD + EditorInfo.TYPE_CLASS_TEXT);
            pwdTxt.setSelection(pwdTxt.length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks no longer touch views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
