package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's platforms (not the real library), each with the package of the app
 * that shares to it.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
