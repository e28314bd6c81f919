/*
 * Signs a user in by phone and password: after local checks, a login request returns account JSON
 * whose id drives a second member_info request, and that profile is then used to connect to the
 * RongIM chat service. Only after that connection succeeds, or when the profile has no chat token,
 * does loginSuccess store the profile, set push tags, finish the other open activities and leave.
 * A failure in the request chain clears myShare, while a failed chat connection just closes the
 * progress dialog and keeps this screen open. Back and the header's left button share goBack,
 * which opens MainActivity when no other activity is tracked.
 */
package com.torvero.liangouhunlian.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.SealUserInfoManager;
import com.torvero.liangouhunlian.utils.baseutils.MyLog;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;
import com.torvero.liangouhunlian.view.TintImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.head_vLeft)
    TintImageView head_vLeft;
    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.ll_2)
    LinearLayout ll2;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.iv_login)
    ImageView ivLogin;
    @BindView(R.id.tv_forget)
    TextView tvForget;
    @BindView(R.id.login_btn)
    TextView loginBtn;
    @BindView(R.id.register_btn)
    TextView registerBtn;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_login);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        hideHeader();
        head_vLeft.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget:
                startAct(ForgetActivity.class);
                break;
            case R.id.login_btn:
                phone = etPhone.getText().toString();
                password = etPassword.getText().toString();
                // Checks stop at the first failure: empty phone, rejected by AppUtil.isMobile,
                // empty password, then a length outside 6–16; e.g. a 17-character password is
                // refused before any request is made.
                if (AppUtil.isEmpty(phone)) {
                    MyToast.show(context, "请输入手机号！");
                } else if (!AppUtil.isMobile(phone)) {
                    MyToast.show(context, "请输入正确的手机号！");
                } else if (AppUtil.isEmpty(password)) {
                    MyToast.show(context, "请输入密码！");
                } else if (password.length() > 16 || password.length() < 6) {
                    MyToast.show(context, "请输入6~16位密码！");
                } else
                    login(phone, password);
                break;

            case R.id.register_btn:
                startAct(RegisterActivity.class);
                break;
        }
    }

    String phone, password;

    private void login(String phone, String password) {
        // Credentials are sent as a map under the keys phone and password.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        ApiUtil.getApiService().login(map)
                .flatMap(new Function<BaseEntity<String>, ObservableSource<BaseEntity<JSONObject>>>() {
                    @Override
                    public ObservableSource<BaseEntity<JSONObject>> apply(BaseEntity<String> stringBaseEntity) throws Exception {
                        Observable<BaseEntity<JSONObject>> observable;
                        // Status 1 marks a successful login: the raw account JSON is saved as
                        // USER_DATA and parsed into userBean so its id can fill both arguments of
                        // member_info. Any other status becomes an error carrying the server
                        // message, so member_info is not called.
                        if (stringBaseEntity.getStatus() == 1) {
                            myShare.putString("USER_DATA", stringBaseEntity.getData());
                            userBean = JSON.parseObject(stringBaseEntity.getData(), UserBean.class);
                            observable = ApiUtil.getApiService().member_info(userBean.getId(), userBean.getId());
                        } else {
                            observable = Observable.error(new Throwable(stringBaseEntity.getMsg()));
                        }
                        return observable;
                    }
                })
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject s, String msg) {
                        // Hands the member_info profile, turned back into a JSON string, to the
                        // chat login.
                        loginRY(s.toJSONString());
                    }

                    @Override
                    public void onHandleError(int code, String message) {
                        super.onHandleError(code, message);
                        // Both failure callbacks clear myShare, the store that received USER_DATA
                        // once the first request reported status 1.
                        myShare.clear();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        myShare.clear();
                    }
                });
    }

    private void loginRY(String data) {
        // Each connect callback below closes this dialog. loginSuccess is reached through a
        // successful connection, or at once when the profile has no chat token to connect with.
        buildProgressDialog(true).show();

        // userBean is replaced by the member_info profile, which supplies the chat token,
        // nickname, photo and push token used from here on.
        userBean = JSON.parseObject(data, UserBean.class);
        // connect登录
        if (!TextUtils.isEmpty(userBean.getRongyun_token()))
            RongIM.connect(userBean.getRongyun_token(), new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    // Token rejected: the dialog closes and loginSuccess is not called, so the
                    // user stays on this screen.
                    MyLog.d("融云登录错误");
                    cancelProgressDialog();
                }

                @Override
                public void onSuccess(String userid) {
                    MyToast.show(context, "连接成功！");
                    MyLog.e("onSuccess userid:" + userid);
                    // The chat user id is kept in myShare and, written synchronously by commit, in
                    // the private "config" preferences together with the token.
                    myShare.putString("loginid", userid);
                    // 连接成功后再初始化db
                    SealUserInfoManager.getInstance().openDB();

                    SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("Constant.RONGYUN_LOGIN_ID", userid);
                    editor.putString("loginToken", userBean.getRongyun_token());
                    editor.commit();

                    // The avatar URI is the API host prefixed to the profile's photo path; the
                    // same id, nickname and avatar fill the chat user-info cache and the current
                    // user, and outgoing messages are set to carry this info.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(userBean.getId(), userBean.getNickname(), Uri.parse("http://api.dating-app.example/" + userBean.getPhoto())));
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(userBean.getId(), userBean.getNickname(), Uri.parse("http://api.dating-app.example/" + userBean.getPhoto())));
                    RongIM.getInstance().setMessageAttachedUserInfo(true);

                    loginSuccess(data);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    // Like onTokenIncorrect, a connection error is only logged and closes the
                    // dialog without calling loginSuccess.
                    MyLog.d(" 连接融云失败 : " + e.getMessage());
                    cancelProgressDialog();
                }
            });
        else
            loginSuccess(data);
    }

    public void loginSuccess(String data) {
        // Closes the dialog for both routes here, including the no-token route that never
        // connects.
        cancelProgressDialog();

        // Push tags are a shared "liangou" tag plus one built from the profile's push token, e.g.
        // token abc gives "liangou_abc"; 1 is the sequence number passed to setTags.
        Set<String> set = new HashSet<>();
        set.add("liangou");
        set.add("liangou_" + userBean.getPush_token());
        JPushInterface.setTags(context, 1, set);

        // Overwrites USER_DATA with the member_info profile, replacing the login response saved in
        // flatMap.
        myShare.putString("USER_DATA", data);
        MyToast.show(context, "登录成功！");
        // Every other activity in getApp().acts is finished; this one is closed by goBack, which
        // may open MainActivity first.
        for (Activity act : getApp().acts) {
            if (act != this)
                act.finish();
        }
        goBack();
    }

    @Override
    public void onLeftClick() {
        goBack();
    }

    /**
     * The system back key and the header's left button both go through goBack instead of a plain
     * finish.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // When this activity is the only entry in acts, MainActivity is started first so finishing
        // lands the user there rather than leaving the app.
        if (getApp().acts.size() == 1) {
            startAct(MainActivity.class);
        }
        finish();
    }

}
