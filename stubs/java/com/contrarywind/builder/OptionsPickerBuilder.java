package com.contrarywind.builder;

import android.content.Context;

import com.contrarywind.listener.OnOptionsSelectListener;
import com.contrarywind.view.OptionsPickerView;

/**
 * Stand-in for Android-PickerView's OptionsPickerBuilder (not served here): builds an
 * OptionsPickerView that hands the picked positions to the listener.
 */
public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title = "";

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(context, title, listener);
    }
}
