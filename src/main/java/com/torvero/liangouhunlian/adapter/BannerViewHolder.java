/*
 * Shows one home banner page as a full-bleed picture. createView builds a center-cropped ImageView
 * for the holder. onBind parses the item text as JSON, takes its thumb path and has Glide load the
 * fixed host address plus that path into the view. The same drawable stands in while loading and
 * when the load fails.
 */
package com.torvero.liangouhunlian.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.view.mzbanner.holder.MZViewHolder;

/**
 * A page of the home banner. The item is a banner's JSON (banner endpoint); its image is the
 * relative path under "thumb".
 */
public class BannerViewHolder implements MZViewHolder<String> {

    /**
     * Set in createView and reused by each later onBind of this holder, so createView has to run
     * first.
     */
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, int position, String data) {
        JSONObject json = JSON.parseObject(data);
        // When parsing yields null, thumb stays null and Java string concatenation appends the
        // text null to the address.
        String thumb = json == null ? null : json.getString("thumb");
        Glide.with(context)
                .load("http://api.appserver.example/" + thumb)
                .placeholder(R.mipmap.default_2)
                .error(R.mipmap.default_2)
                .centerCrop()
                .into(mImageView);
    }
}
