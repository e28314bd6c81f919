/*
 * Base RxJava observer for BaseEntity responses, bound to a hosting BaseActivity: each
 * subscription is added to that activity's CompositeDisposable and removed on error, completion or
 * when the progress dialog is cancelled. onNext sends status 1 to the subclass's onHandleSuccess
 * and any other status to onHandleError, which handles 100 by logging out and opening login, 200
 * and 300 with confirm dialogs, and otherwise toasts the message. The context passed in must be a
 * BaseActivity, or the constructor's casts throw ClassCastException.
 */
package com.torvero.liangouhunlian.retrofit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.MyApplication;
import com.torvero.liangouhunlian.ui.dialog.ConfirmDialog;
import com.torvero.liangouhunlian.ui.login.LoginActivity;
import com.torvero.liangouhunlian.ui.mine.UserInfoActivity;
import com.torvero.liangouhunlian.ui.mine.VerifyActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseObserver<T> implements Observer<BaseEntity<T>>
{
    private Dialog mDialog;
    private Context mContext;
    private Disposable disposable;
    private boolean isShowDialog;
    private CompositeDisposable compositeDisposable;
    /**
     * Compared against BaseEntity.getStatus(); only an exact 1 counts as success.
     */
    private final int SUCCESS_CODE = 1; // 返回成功状态码

    /**
     * Passes false, which means the progress dialog is shown; true suppresses it.
     */
    public BaseObserver(Context context) {
        this(context, false);
    }

    public BaseObserver(Context context, boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
        mContext = context;
        // The activity may supply its own dialog; a plain ProgressDialog is the fallback when it
        // returns null.
        mDialog = ((BaseActivity) context).buildProgressDialog(true);
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
        }
        compositeDisposable = ((BaseActivity) context).getCompositeDisposable();
        // CompositeDisposable.remove also disposes, so cancelling the dialog cancels the pending
        // request (the dialog is shared, so another request's dismiss must not cancel this one).
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeThisDisposable();
            }
        });
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        compositeDisposable.add(disposable);
        // Shown only when isShowDialog is false and no dialog is already up, so concurrent
        // requests sharing the activity's dialog do not stack it.
        if (!mDialog.isShowing() && !isShowDialog ) {
            mDialog.show();
        }
    }

    @Override
    public void onNext(BaseEntity<T> value) {
        // onNext never dismisses the dialog; that waits for onComplete or onError.
        if (value.getStatus() == SUCCESS_CODE) {
            onHandleSuccess(value.getData(), value.getMsg());
        } else {
            // A failing status with an empty msg still reaches onHandleError, e.g. status 100 with
            // no message gets the generic network text.
            if(AppUtil.isNoEmpty(value.getMsg())){
                onHandleError(value.getStatus(), value.getMsg());
            }else{
                onHandleError(value.getStatus(), "网络异常，请稍后再试");
            }
        }
    }

    @Override
    public void onError(Throwable e) {
            Log.d("netlog","error:"+e.toString());
        removeThisDisposable();
        // Dismissed whatever isShowDialog is, unlike onComplete, which dismisses only when the
        // flag is false.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Only a non-empty message containing Chinese is shown, so an exception with an English or
        // empty message, such as a timeout, falls back to the generic text.
        if (AppUtil.isNoEmpty(e.getMessage())&&ComUtil.isContainChinese(e.getMessage())){
            MyToast.show(mContext, e.getMessage());
        }else{
            MyToast.show(mContext, "网络异常，请稍后再试");
        }
    }

    @Override
    public void onComplete() {
        Log.d("netlog","onComplete");
        removeThisDisposable();
        if (mDialog != null && mDialog.isShowing()&&!isShowDialog) {
            mDialog.dismiss();
        }

    }

    public abstract void onHandleSuccess(T data, String msg);

    /**
     * Subclasses may override to handle failure statuses themselves; overriding without calling
     * this skips the logout and dialog handling.
     */
    public void  onHandleError(int status, String msg){
        if(status==100){
            // Read before myShare.clear() below; clearing first would lose the push token needed
            // to build the tag to delete.
            UserBean userBean= JSON.parseObject(MyApplication.myShare.getString("USER_DATA"),UserBean.class);
            RongIM.getInstance().logout();
            Set<String> sets=new HashSet<>();
            sets.add("liangou");
            if(userBean!=null){
                sets.add("liangou_"+userBean.getPush_token());
            }
            // Removes the shared "liangou" tag and, only when stored user data parsed, the
            // per-user "liangou_" plus push token tag.
            JPushInterface.deleteTags(mContext,1, sets);
            MyApplication.myShare.clear();
            MyToast.show(mContext,msg);
            mContext.startActivity(new Intent(mContext,LoginActivity.class));
            MyApplication.getApp().clear();
        }else if(status==200){
            ConfirmDialog dialog=new ConfirmDialog(mContext,"您还未完成认证","先看看","去认证");
            dialog.setListener(dlg->{
                 mContext.startActivity(new Intent(mContext,VerifyActivity.class));
            });
            dialog.show();
        }else if(status==300){
            ConfirmDialog dialog=new ConfirmDialog(mContext,"您还未完善个人资料","先看看","去完善");
            dialog.setListener(dlg->{
                Bundle bundle = new Bundle();
                // With no stored user data the confirm button does nothing, since no uid exists to
                // open the profile screen with.
                if(AppUtil.isNoEmpty(MyApplication.myShare.getString("USER_DATA"))){
                    bundle.putString("uid", JSON.parseObject(MyApplication.myShare.getString("USER_DATA"),UserBean.class).getId());
                    Intent intent=new Intent(mContext,UserInfoActivity.class);
                    intent.putExtra("TAG_BUNDLE",bundle);
                    mContext.startActivity(intent);
                }
            });
            dialog.show();
        }
        else if(AppUtil.isNoEmpty(msg)&&ComUtil.isContainChinese(msg)){
            MyToast.show(mContext,msg);
        }else{
            MyToast.show(mContext, "网络异常，请稍后再试");
        }
    }

    private void removeThisDisposable() {
        compositeDisposable.remove(disposable);
    }
}
