/*
 * Resets a forgotten password in two steps: a tap on tv_verify checks the phone number and asks
 * the server for an SMS code, then forget_btn checks the phone, a 4-character code and two
 * matching 6–16 character passwords before sending the reset. The canSendCode flag and a 60-second
 * CountDownTimer together allow a new code only after a failed send or after the countdown ends.
 * When the launching intent carries isLogined=true, both steps also require the number to equal
 * the logged-in user's phone. Both password fields share a filter that keeps them to ASCII letters
 * and digits, and each eye icon toggles masking for its own field.
 */
package com.torvero.liangouhunlian.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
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

/**
 * 忘记密码
 */
public class ForgetActivity extends BaseActivity {

    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.ll_2)
    LinearLayout ll2;
    @BindView(R.id.et_verify)
    EditText etVerify;
    @BindView(R.id.tv_verify)
    TextView tvVerify;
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

    /**
     * Guards tv_verify: set false just before a code request goes out, and set true again only by
     * a failed request or by the end of the countdown, so taps during a pending request or a
     * running countdown do nothing.
     */
    private boolean canSendCode = true;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_forget);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("忘记密码");
        setHeaderLeft(R.mipmap.btn_back);

        initPassword(etPassword);
        initPassword(etPassword2);
    }

    /**
     * Attaches a watcher that removes a disallowed character from the end of the field after every
     * edit; used for both password fields.
     */
    private void initPassword(EditText etPassword) {
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Only letters and digits are allowed; drop any other last typed character
                try {
                    String text = edt.toString();
                    // On empty text, as after the last character is deleted, substring gets a
                    // start of -1 and throws; the empty catch below swallows it, so a cleared
                    // field is left alone.
                    String last = text.substring(text.length() - 1, text.length());
                    char[] lastChars = last.toCharArray();
                    int ch = lastChars[0];
                    // Accepted codes are the ASCII ranges 48–57 (0–9), 65–90 (A–Z) and 97–122
                    // (a–z); for example '@' (64) fails all three and is removed, while 'Z' (90)
                    // is kept. Only the final character of the whole text is examined.
                    if (ch >= 48 && ch <= 57 || ch >= 65 && ch <= 90 || ch >= 97 && ch <= 122) {

                    } else {
                        // Deleting from the Editable fires afterTextChanged again, so the new last
                        // character is checked in turn until a kept one ends the chain.
                        edt.delete(text.length() - 1, text.length());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verify:
                if (canSendCode) {
                    phone = etPhone.getText().toString();

                    // Checks stop at the first failure with a toast: empty, rejected by
                    // AppUtil.isMobile, then, only when the isLogined extra is true, a number
                    // different from userBean's phone.
                    if (AppUtil.isEmpty(phone)) {
                        MyToast.show(context, "请输入手机号！");
                    } else if (!AppUtil.isMobile(phone)) {
                        MyToast.show(context, "请输入正确的手机号！");
                    } else if (getIntent().getBooleanExtra("isLogined", false) && !phone.equals(userBean.getPhone())) {
                        MyToast.show(context, "请输入当前登录的手机号！");
                    } else {
                        // Cleared before the request so a second tap cannot send a duplicate while
                        // this one is in flight.
                        canSendCode = false;
                        sendMessage(phone);
                    }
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
                // Order decides which toast appears; e.g. a valid 4-digit code with password
                // "abc12" passes the code checks and stops at the 6~16 length check, and the
                // equality check runs only once both passwords have valid lengths.
                if (AppUtil.isEmpty(phone)) {
                    MyToast.show(context, "请输入手机号！");
                } else if (!AppUtil.isMobile(phone)) {
                    MyToast.show(context, "请输入正确的手机号！");
                } else if (getIntent().getBooleanExtra("isLogined", false) && !phone.equals(userBean.getPhone())) {
                    MyToast.show(context, "请输入当前登录的手机号！");
                } else if (AppUtil.isEmpty(verify)) {
                    MyToast.show(context, "请输入验证码！");
                } else if (verify.length() != 4) {
                    MyToast.show(context, "请输入4位验证码！");
                } else if (AppUtil.isEmpty(password)) {
                    MyToast.show(context, "请输入密码！");
                } else if (password.length() > 16 || password.length() < 6) {
                    MyToast.show(context, "请输入6~16位密码！");
                } else if (AppUtil.isEmpty(password2)) {
                    MyToast.show(context, "请输入确认密码！");
                } else if (password2.length() > 16 || password2.length() < 6) {
                    MyToast.show(context, "请输入6~16位确认密码！");
                } else if (!password.equals(password2)) {
                    MyToast.show(context, "新密码与确认密码不一致！");
                } else {
                    forget(phone, password, verify);
                }
                break;

        }
    }

    /**
     * Only success is handled here, closing the screen after a toast; failures go to
     * BaseObserver's default handling.
     */
    private void forget(String phone, String password, String verify) {
        ApiUtil.getApiService().forget(phone, password, verify)
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        MyToast.show(context, "密码修改成功！");
                        finish();
                    }
                });
    }

    String phone, password, password2, verify;

    private void sendMessage(String phone) {
        // The countdown starts only after the server reports that the code was sent.
        ApiUtil.getApiService().getcode(phone, "2")
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        MyToast.show(context, "短信发送成功");
                        timer.start();
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // Re-enables tv_verify after the error is reported, since no countdown was
                        // started to do it.
                        canSendCode = true;
                    }
                });
    }

    /**
     * Runs 60 s with one tick per second; each tick shows whole seconds left, e.g. 42300 ms
     * becomes 42300 / 1000 = 42 and the label reads "42s".
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (isFinishing()) {
                timer.cancel();
            }
            tvVerify.setText(millisUntilFinished / 1000 + "s");
            tvVerify.setTextColor(Color.parseColor("#3E3E3E"));
        }

        @Override
        public void onFinish() {
            if (isFinishing()) {
                timer.cancel();
            }
            // A new code may now be requested; the label switches back to the retry text in the
            // accent color.
            canSendCode = true;
            tvVerify.setText("重新获取");
            tvVerify.setTextColor(Color.parseColor("#FFFC5C7D"));
        }
    };

    /**
     * 密码显示
     */
    public void pwdShow(EditText pwdTxt, ImageView iv) {
        // Masking is detected only when the input type equals exactly text class plus password
        // variation; any other type, including the visible variation set below, is treated as
        // shown and switched back to masked.
        int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        if (pwdTxt.getInputType() == type) {
            iv.setImageResource(R.mipmap.btn_1_pressed);
            pwdTxt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdTxt.setSelection(pwdTxt.getText().length()); // 光标定位
        } else {
            iv.setImageResource(R.mipmap.btn_2_normal);
            pwdTxt.setInputType(type);
            pwdTxt.setSelection(pwdTxt.getText().length()); // 光标定位
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops a running countdown so its callbacks no longer update tvVerify after the
            // activity is destroyed.
            timer.cancel();
        }
    }
}
