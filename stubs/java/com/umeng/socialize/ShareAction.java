package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng share's share action (not the real library). share() reports onStart, then
 * hands the web page to the platform's app (ACTION_SEND: the title as subject, the description and
 * url as text) and reports onResult, or reports onError with code 2008 when that app is not
 * installed.
 */
public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(platform, new Throwable("2008: " + platform.getPackageName() + " is not installed"));
            return;
        }
        String text = web.getDescription() == null ? web.getUrl() : web.getDescription() + "\n" + web.getUrl();
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName()).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web.getTitle()).putExtra(Intent.EXTRA_TEXT, text));
        listener.onResult(platform);
    }
}
