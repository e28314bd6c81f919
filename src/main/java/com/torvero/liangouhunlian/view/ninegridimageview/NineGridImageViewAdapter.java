package com.torvero.liangouhunlian.view.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Tells a NineGridImageView how to show its items and what a tap on one does.
 */
public abstract class NineGridImageViewAdapter<T> {

    /**
     * Shows one item on its cell's image view.
     */
    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    /**
     * A tap on the cell at index; list is all the items shown. Does nothing unless overridden.
     */
    protected void onItemImageClick(Context context, ImageView imageView, int index, List<T> list) {
    }

    /**
     * Makes the image view of a cell.
     */
    protected ImageView generateImageView(Context context) {
        GridImageView imageView = new GridImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
