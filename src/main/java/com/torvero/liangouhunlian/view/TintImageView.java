package com.torvero.liangouhunlian.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view of the screens' own back button (head_vLeft). Built on AppCompatImageView, so a
 * tint given in the layout is applied.
 */
public class TintImageView extends AppCompatImageView {

    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
