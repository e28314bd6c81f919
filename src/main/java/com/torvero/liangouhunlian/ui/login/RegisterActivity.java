/*
 * Drives the sign-up screen: the user enters a phone number, asks for an SMS code, types a
 * password twice and ticks the agreement box before the account request is sent. Taps arrive in
 * onViewClick, which validates the form and calls sendMessage or register; both calls go through
 * ApiUtil with a BaseObserver. The canSendCode flag and the 60-second timer are shared by
 * onViewClick, sendMessage's callbacks and the timer's own callbacks. Together they keep the code
 * button locked from a valid tap until the request fails or the countdown ends. Both password
 * boxes accept only ASCII letters and digits, and each can be switched between hidden and visible.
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
import android.widget.CheckBox;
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
import com.torvero.liangouhunlian.ui.web.ServiceAgreementWebActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_verify)
    EditText etVerify;
    @BindView(R.id.tv_verify)
    TextView tvVerify;
    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.iv_password)
    ImageView ivPassword;
    @BindView(R.id.ll_2)
    LinearLayout ll2;
    @BindView(R.id.et_password2)
    EditText etPassword2;
    @BindView(R.id.iv_password2)
    ImageView ivPassword2;
    @BindView(R.id.ll_3)
    LinearLayout ll3;
    @BindView(R.id.cb_agreement)
    CheckBox cbAgreement;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.ll_protocol)
    LinearLayout llProtocol;
    @BindView(R.id.ll_4)
    LinearLayout ll4;
    @BindView(R.id.register_btn)
    TextView registerBtn;
    /**
     * True while a code may be requested. onViewClick sets it to false just before sendMessage,
     * and only sendMessage's error callback or the timer's onFinish sets it back to true.
     */
    private boolean canSendCode = true;
    /**
     * Last values read from the form. onViewClick refreshes them on each code or register tap, and
     * register receives them as arguments rather than reading these fields.
     */
    String phone;
    String password;
    String password2;
    String verify;
    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_register);
        // Binding after setContentView fills the @BindView fields from the inflated act_register
        // layout, so they are null before this line runs.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("注册");
        setHeaderLeft(R.mipmap.btn_back);

        // Both password boxes get the same filter, but each gets its own watcher instance.
        initPassword(etPassword);
        initPassword(etPassword2);
    }

    /**
     * Attaches a watcher that looks only at the last character after each edit and removes it
     * unless it is an ASCII digit or letter.
     */
    private void initPassword(EditText etPassword) {
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // On empty text, substring(-1, 0) throws and the empty catch swallows the
                // exception, so clearing the field needs no separate length check.
                try {
                    String text = edt.toString();
                    String last = text.substring(text.length() - 1,
                            text.length());
                    char[] lastChars = last.toCharArray();
                    int ch = lastChars[0];
                    // 48–57, 65–90 and 97–122 are the ASCII codes for 0–9, A–Z and a–z. Example:
                    // typing '#' after "ab" gives code 35, which is outside all three ranges, so
                    // the '#' is deleted.
                    if (!(ch >= 48 && ch <= 57) && !(ch >= 65 && ch <= 90)
                            && !(ch >= 97 && ch <= 122)) {
                        // The delete edits the Editable inside afterTextChanged, so the watcher
                        // runs again on the shorter text. Trailing non-alphanumeric characters are
                        // removed one by one until the last character passes or the field is
                        // empty. Characters earlier in the text, such as those in the middle of a
                        // paste, are not examined.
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
        // Each case handles one clickable view from the layout; any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.tv_verify:{   //获取验证码
                // While canSendCode is false, taps on the code button do nothing, so at most one
                // request or countdown is active.
                if(canSendCode) {
                    // The phone number is read and checked here as well as in the register case,
                    // because a code can be requested before the rest of the form is filled.
                    phone = etPhone.getText().toString();
                    if (AppUtil.isEmpty(phone)) {
                        MyToast.show(context, "请输入手机号！");
                        return;
                    }
                    if (!AppUtil.isMobile(phone)) {
                        MyToast.show(context, "请输入正确的手机号！");
                        return;
                    }
                    canSendCode = false;
                    sendMessage(phone);
                }
            }
            break;
            case R.id.iv_password:{
                // Toggles only the first password box and its eye icon; the confirm box has its
                // own case below.
                pwdShow(etPassword,ivPassword);
            }
            break;
            case R.id.iv_password2:{
                pwdShow(etPassword2,ivPassword2);
            }
            break;
            case R.id.register_btn:{   //注册
                // Checks run in a fixed order and stop at the first failure with a toast: phone
                // present and valid, code present and exactly 4 characters, each password present
                // and 6 to 16 characters, both passwords equal, agreement ticked.
                phone = etPhone.getText().toString();
                password = etPassword.getText().toString();
                password2 = etPassword2.getText().toString();
                verify = etVerify.getText().toString();

                if(AppUtil.isEmpty(phone)){
                    MyToast.show(context, "请输入手机号！");
                    return;
                }
                if(!AppUtil.isMobile(phone)){
                    MyToast.show(context, "请输入正确的手机号！");
                    return;
                }
                if (AppUtil.isEmpty(verify)) {
                    MyToast.show(context,"请输入验证码！");
                    return;
                }
                // Example: a code of "123" has length 3, fails here and shows the 4-digit message;
                // "1234" goes on to the password checks.
                if(verify.length()!=4){
                    MyToast.show(context,"请输入4位验证码！");
                    return;
                }
                if(AppUtil.isEmpty(password)){
                    MyToast.show(context,"请输入密码！");
                    return;
                }
                // Both bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail.
                if(password.length()>16||password.length()<6){
                    MyToast.show(context,"请输入6~16位密码！");
                    return;
                }
                if(AppUtil.isEmpty(password2)){
                    MyToast.show(context,"请输入确认密码！");
                    return;
                }
                if(password2.length()>16||password2.length()<6){
                    MyToast.show(context,"请输入6~16位确认密码！");
                    return;
                }
                if(!password.equals(password2)){
                    MyToast.show(context,"新密码与确认密码不一致！");
                    return;
                }
                if(!cbAgreement.isChecked()){ // 没同意
                    MyToast.show(context,"请阅读并同意《用户服务协议》");
                   return;
                }
                // Only the first password is sent; password2 is used only for the comparison
                // above.
                register(phone,password,verify);
            }
                break;
            case R.id.ll_protocol:{// 点击整行切换勾选状态
                // The register case reads cbAgreement at submit time, so flipping it here is
                // enough to pass or fail that check.
                if(cbAgreement.isChecked()){
                    cbAgreement.setChecked(false);
                }else{
                    cbAgreement.setChecked(true);
                }
            }
            break;
            case R.id.tv_protocol:{
                // Opens the web page with a title and a SERVICE_AGREEMENT value of "1";
                // MineIntegralActivity opens the same activity with "2".
                Bundle bundle=new Bundle();
                bundle.putString("title","用户服务协议");
                bundle.putString("SERVICE_AGREEMENT","1");
                startAct(ServiceAgreementWebActivity.class,bundle);
            }
            break;
        }
    }
    /**
     * Sends the phone, password and code, and on success shows a toast and closes the screen.
     * Failures go to BaseObserver's default handling. canSendCode is not touched here, so a
     * running countdown keeps going.
     */
    private void register(String phone,String password,String verify){
        ApiUtil.getApiService().register(phone, password,verify)
                .compose(compose()).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onHandleSuccess(String s, String msg) {
                MyToast.show(context, "注册成功！");
                finish();
            }
        });
    }

    private void sendMessage(String phone) {
        // On success the 60 s countdown starts. On error canSendCode is reset so the user can ask
        // again at once.
        ApiUtil.getApiService().getcode(phone,"1")
                .compose(compose()).subscribe(new BaseObserver<String>(context) {
            @Override
            public void onHandleSuccess(String s, String msg) {
                MyToast.show(context, "短信发送成功");
                // The countdown starts only after the server accepts the request, so the button
                // label changes only when a code was actually sent.
                timer.start();
            }

            @Override
            public void onHandleError(int code, String message) {
                super.onHandleError(code, message);
                // The timer never started on this path, so resetting the flag here is the only way
                // the code button becomes usable again.
                canSendCode = true;
            }
        });
    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms. The activity creates it once and reuses it. Each
     * successful code request restarts it, which can only happen after onFinish has set
     * canSendCode back to true.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if(isFinishing()){
                timer.cancel();
            }
            // Integer division truncates, so 45500 ms left shows "45s".
            tvVerify.setText(millisUntilFinished / 1000 + "s");
            tvVerify.setTextColor(Color.parseColor("#3E3E3E"));
        }

        @Override
        public void onFinish() {
            if(isFinishing()){
                timer.cancel();
            }
            // Unlocking here is what allows a new code request after a successful one.
            canSendCode = true;
            tvVerify.setText("重新获取");
            tvVerify.setTextColor(Color.parseColor("#FFFC5C7D"));
        }
    };

    public void pwdShow(EditText pwd, ImageView imageView){
        // Only this exact combination counts as hidden. Any other input type is treated as
        // visible, so a tap switches that field to hidden.
        int passwordType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        if (pwd.getInputType() == passwordType) {
            imageView.setImageResource(R.mipmap.btn_1_pressed);
            // Sets the visible-password variation without TYPE_CLASS_TEXT, so the next call's
            // equality check fails and the else branch hides the text again.
            pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示密码
            // Puts the cursor back after the last character once the input type has changed.
            pwd.setSelection(pwd.getText().length());
        } else {
            imageView.setImageResource(R.mipmap.btn_2_normal);
            pwd.setInputType(passwordType);
            pwd.setSelection(pwd.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to tvVerify or canSendCode after the
        // activity is destroyed.
        if(timer!=null){
            timer.cancel();
        }
    }
}
