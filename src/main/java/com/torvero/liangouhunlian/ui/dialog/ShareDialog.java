/*
 * Shows a bottom sheet for sharing a web link through the Umeng ShareAction, to the WEIXIN or
 * WEIXIN_CIRCLE target. Callers fill in url, title, intro and imgUrl through the chaining setters
 * before a button is tapped. shared then builds a UMWeb from these fields, appending url and
 * imgUrl to a fixed host, and shows a toast for each share outcome reported by the callback.
 */
package com.torvero.liangouhunlian.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyLog;
import com.torvero.liangouhunlian.utils.baseutils.MyToast;

public class ShareDialog extends BaseDialog {

    private String url;
   private String title;
    private String intro;
    private String imgUrl;
    /**
     * Kept in its own field because shared casts it to Activity for ShareAction, so the dialog
     * must be created with an Activity context.
     */
    private Context context;


    public ShareDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ShareDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareDialog setIntro(String intro) {
        this.intro = intro;
        return this;
    }

    public ShareDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareDialog setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_share;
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

        getViewAndClick(R.id.ll_wechat);

        getViewAndClick(R.id.ll_friends);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.ll_wechat:
                shared(SHARE_MEDIA.WEIXIN);
                break;

            case R.id.ll_friends:
                shared(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;

        }
        // The listener is called and the dialog dismissed right after share() starts, before any
        // of the callbacks report a result.
        if (getListener() != null) {
            getListener().onDlgConfirm(this);
        }

        dismiss();
    }
    public void shared(SHARE_MEDIA share_media) {

        UMImage image ;
        // A non-empty imgUrl is treated as a path under the fixed host; for example, "img/a.png"
        // becomes the host followed by img/a.png. Otherwise the bundled share_logo image is used.
        if (AppUtil.isNoEmpty(imgUrl)) {
             image = new UMImage(context, "http://api.dating-app.example/" + imgUrl);
        } else {
             image = new UMImage(context, R.mipmap.share_logo);
        }
        image.compressFormat = Bitmap.CompressFormat.PNG;

        UMWeb web = new UMWeb("http://api.dating-app.example/" + url);
        // The app-name fallback is written back into the title field, so later shares from the
        // same dialog reuse it.
        if (AppUtil.isEmpty(title)) {
            title = getContext().getResources().getString(R.string.app_name);
        }

        web.setTitle(title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(intro);//描述

        new ShareAction((Activity) context).withMedia(web)
                .setPlatform(share_media)//传入平台
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        //分享开始的回调
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        MyToast.show(getContext(), "分享成功了！");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // Errors whose message contains 2008 get their own toast, and every error
                        // message is logged.
                        if (t.getMessage().contains("2008")) {
                            MyToast.show(getContext(), "没有安装相应的应用");
                        } else {
                            MyToast.show(getContext(), "分享失败了！");
                        }

                        MyLog.e("分享失败: " + t.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        MyToast.show(getContext(), "分享取消了！");
                    }
                }).share();
    }

}
