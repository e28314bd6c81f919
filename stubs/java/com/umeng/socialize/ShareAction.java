package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng share's share action (not the real library). Nothing leaves the device:
 * share() reports onStart, then onResult when the platform's app is installed, or onError with
 * code 2008 when it is not.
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
        listener.onResult(platform);
    }
}
