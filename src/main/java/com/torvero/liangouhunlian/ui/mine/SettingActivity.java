/*
 * Settings screen with password change, feedback, image-cache clearing, version display and logout
 * behind a confirmation dialog. initData shows the current cache size and the app version.
 * onViewClick dispatches on the clicked view's id. Logout disconnects RongIM, removes the push
 * tags for this user, empties the shared preferences store, opens the login screen and calls the
 * app's clear.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.login.LoginActivity;
import com.torvero.liangouhunlian.ui.mine.setting.FeedbackActivity;
import com.torvero.liangouhunlian.ui.mine.setting.ModifyPasswordActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.GlideCacheUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import io.rong.imkit.RongIM;

import java.util.HashSet;
import java.util.Set;

public class SettingActivity extends BaseActivity {
   @BindView(R.id.ll_modify)
    LinearLayout llModify;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;
    @BindView(R.id.ll_clear)
    LinearLayout llClear;
    @BindView(R.id.ll_version)
    LinearLayout llVersion;
    @BindView(R.id.tv_clear)
    TextView tvClear;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_setting);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("设置");
        setHeaderLeft(R.mipmap.btn_back);
    }

    @Override
    public void initData() {
        // GlideCacheUtil formats the cache size as text; the label is refreshed only when a clear
        // brings the size to 0.
        tvClear.setText(GlideCacheUtil.getInstance().getCacheSize(this));
        // The version label is "v" plus the package's versionName, e.g. "2.1" shows as "v2.1".
        tvVersion.setText("v" + AppUtil.getAppVersion(context).versionName);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.ll_modify:
                Intent intent = new Intent(context, ModifyPasswordActivity.class);
                // The password screen opens with an isLogined extra set to true.
                intent.putExtra("isLogined",true);
                startActivity(intent);
                break;
            case R.id.ll_feedback:
                startAct(FeedbackActivity.class);
                break;
            case R.id.ll_clear:
                // Clearing is tried up to three times. After each of the first two tries the size
                // is checked, and only a reading of 0 refreshes the label and shows the toast.
                // Example: size still non-zero after the first try but 0 after the second, so the
                // label and toast update once. The third try is followed by no check and no
                // message.
                GlideCacheUtil.getInstance().clearImageAllCache(this);
                if (0==GlideCacheUtil.getInstance().getSizes(this)) {
                    tvClear.setText(GlideCacheUtil.getInstance().getCacheSize(this));
                    MyToast.show(context,"已清除缓存");
                }else {
                    GlideCacheUtil.getInstance().clearImageAllCache(this);
                    if (0==GlideCacheUtil.getInstance().getSizes(this)) {
                        tvClear.setText(GlideCacheUtil.getInstance().getCacheSize(this));
                        MyToast.show(context,"已清除缓存");
                    }else{
                        GlideCacheUtil.getInstance().clearImageAllCache(this);
                    }
                }
                break;
            case R.id.tv_exit:
                // The dialog takes the prompt, then the confirm text, then the cancel text; the
                // logout steps are attached to its cancel listener.
                ConfirmDialog dialog = new ConfirmDialog(context, "你确认要退出吗", "确认", "取消");
                dialog.setCancelListener(new BaseDialog.ICancelListener() {
                    @Override
                    public void onDlgCancel(BaseDialog dlg) {
                        // The push token is read from userBean for the tag names before the
                        // preferences are cleared, and the login screen starts before
                        // getApp().clear() runs.
                        RongIM.getInstance().logout();
                        Set<String> set = new HashSet<>();
                        set.add("liangou");
                        // The set holds a shared "liangou" tag and a per-user tag "liangou_" plus
                        // the push token, e.g. "liangou_abc". JPush's deleteTags removes both
                        // under sequence number 1, which identifies this request in JPush's result
                        // callback.
                        set.add("liangou" + "_" + userBean.getPush_token());
                        JPushInterface.deleteTags(context,1, set);
                        // Clearing myShare empties every cached entry in that store, including any
                        // user data saved there.
                        myShare.clear();
                        MyToast.show(context,"退出成功");
                        startAct(LoginActivity.class);
                        getApp().clear();
                    }
                });
                dialog.show();
                break;
        }
    }
}
