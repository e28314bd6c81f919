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
 * A banner page showing one image. With type 1 the item is a banner's JSON (banner endpoint)
 * whose image is the relative path under "thumb"; otherwise (no-arg constructor) the item is the
 * relative image path itself.
 */
public class BannerViewHolder2 implements MZViewHolder<String> {

    private static final String HOST = "http://api.host.example/";

    private final int type;
    private ImageView mImageView;

    public BannerViewHolder2() {
        this(0);
    }

    public BannerViewHolder2(int type) {
        this.type = type;
    }

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, int position, String data) {
        String path = data;
        if (type == 1) {
            JSONObject json = JSON.parseObject(data);
            path = json == null ? null : json.getString("thumb");
        }
        Glide.with(context)
                .load(HOST + path)
                .placeholder(R.mipmap.default_2)
                .error(R.mipmap.default_2)
                .centerCrop()
                .into(mImageView);
    }
}
