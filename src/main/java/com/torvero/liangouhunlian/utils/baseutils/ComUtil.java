/*
 * Loads images with Glide 3 into ImageViews as round heads, rounded-corner pictures or plain
 * pictures, each showing the placeholder while loading and on failure, and turns profile codes
 * into display labels. The round and rounded variants decode to a bitmap, crop it to fill the view
 * and wrap it in a RoundedBitmapDrawable inside a custom target. The permission helpers check each
 * permission in turn. At the first one missing they request the whole group and return false, so
 * the answer arrives later in the activity's onRequestPermissionsResult with the given request
 * code.
 */
package com.torvero.liangouhunlian.utils.baseutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.utils.AppUtil;

import java.util.regex.Pattern;

/**
 * Image loading (Glide 3), the labels of the profile codes and permission checks.
 */
public class ComUtil {

    /** Corner radius in dp when a caller gives none. */
    private static final int DEFAULT_RADIUS = 5;

    /**
     * Matches one character in the range U+4E00 to U+9FA5; find() in isContainChinese needs only
     * one such character.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * A round head picture; the placeholder shows while loading and when the picture can't load.
     */
    public static void displayHead(ImageView iv, String url, int placeholder) {
        final Context context = iv.getContext();
        // asBitmap makes Glide hand a Bitmap to setResource, which the round drawable needs.
        Glide.with(context).load(url).asBitmap()
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .into(new BitmapImageViewTarget(iv) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // setCircular rounds the drawable to a circle sized by the bitmap's
                        // shorter side, after centerCrop has filled the view.
                        drawable.setCircular(true);
                        view.setImageDrawable(drawable);
                    }
                });
    }

    public static void displayHead(ImageView iv, String url) {
        displayHead(iv, url, R.mipmap.default_3);
    }

    public static void displayRounded(ImageView iv, String url) {
        displayRounded(iv, url, R.mipmap.default_2, DEFAULT_RADIUS);
    }

    public static void displayRounded(ImageView iv, String url, int placeholder) {
        displayRounded(iv, url, placeholder, DEFAULT_RADIUS);
    }

    /**
     * A picture with rounded corners (radius in dp).
     */
    public static void displayRounded(ImageView iv, String url, int placeholder, int radius) {
        intoRounded(Glide.with(iv.getContext()).load(url).asBitmap(), iv, placeholder, radius);
    }

    /**
     * A picture of the app's own resources with rounded corners (radius in dp).
     */
    public static void displayRounded(ImageView iv, int imageRes, int placeholder, int radius) {
        intoRounded(Glide.with(iv.getContext()).load(imageRes).asBitmap(), iv, placeholder, radius);
    }

    /**
     * Shared by both displayRounded sources, a URL or a resource id, each already turned into a
     * bitmap request.
     */
    private static void intoRounded(BitmapRequestBuilder<?, Bitmap> request, ImageView iv, int placeholder, int radius) {
        final Context context = iv.getContext();
        // The radius is converted to pixels once, before loading; for example 5 dp at density 3
        // gives (int)(15 + 0.5) = 15 px.
        final int radiusPx = AppUtil.dip2px(context, radius);
        request.placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .into(new BitmapImageViewTarget(iv) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCornerRadius(radiusPx);
                        view.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * A plain load with no crop or rounding, so the view's own scale type decides the fit.
     */
    public static void display(ImageView iv, String url, int placeholder) {
        Glide.with(iv.getContext()).load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(iv);
    }

    public static void displayImage(ImageView iv, String url) {
        display(iv, url, R.mipmap.default_2);
    }

    /**
     * Codes 1 to 5 give single, in a relationship, married, divorced and widowed; any other code,
     * 0 included, gives the not-set label.
     */
    public static String getMarriage(int marriage) {
        switch (marriage) {
            case 1:
                return "单身";
            case 2:
                return "恋爱中";
            case 3:
                return "已婚";
            case 4:
                return "离婚";
            case 5:
                return "丧偶";
            default:
                return "未设置";
        }
    }

    /**
     * The labels UserInfoActivity maps back to the codes 1 to 4.
     */
    public static String getFaithString(int faith) {
        // Any code outside 1 to 4 gives an empty string, unlike getMarriage, which shows a not-set
        // label.
        switch (faith) {
            case 1:
                return "信主受洗";
            case 2:
                return "信主未受洗";
            case 3:
                return "慕道友";
            case 4:
                return "未信";
            default:
                return "";
        }
    }

    /**
     * The labels UserInfoActivity maps back to the codes 1 to 7.
     */
    public static String getEducation(int education) {
        // Codes outside 1 to 7, 0 included, give an empty string, so the field shows blank.
        switch (education) {
            case 1:
                return "小学";
            case 2:
                return "初中";
            case 3:
                return "高中";
            case 4:
                return "大专";
            case 5:
                return "本科";
            case 6:
                return "硕士";
            case 7:
                return "博士";
            default:
                return "";
        }
    }

    /**
     * Verification state: 1 verified, 0 submitted and waiting (VerifyActivity shows it read-only),
     * anything else not verified.
     */
    public static String getAuth(int authStatus) {
        // Example: 1 gives verified, 0 gives under review, and -1 or 2 give not verified.
        if (authStatus == 1) {
            return "已认证";
        } else if (authStatus == 0) {
            return "审核中";
        }
        return "未认证";
    }

    /**
     * Null gives false; a single ideograph anywhere in mixed text is enough for true.
     */
    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * True when the camera and storage may be used; otherwise asks for them with request code
     * 2001 and returns false.
     */
    public static boolean requestCameraPermission(Activity activity) {
        return requestPermissions(activity, 2001, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when audio may be recorded; otherwise asks for it with request code 2005 and returns
     * false.
     */
    public static boolean requestRecordAudioPermission(Activity activity) {
        return requestPermissions(activity, 2005, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Stops at the first permission not granted and requests the whole list with requestCode. When
     * all are granted, an empty list included, it returns true without asking.
     */
    private static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
