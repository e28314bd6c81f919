package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for Umeng share's image (not the real library): a web image or a resource.
 */
public class UMImage {

    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private String url;
    private int resId;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
