package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView (not served here), written for the app's
 * pickers: one wheel of options, or two where the second shows the sub-options of the item picked
 * in the first. Items show getPickerViewText() when they are IPickerViewData, else toString().
 * Built by OptionsPickerBuilder.
 */
public class OptionsPickerView extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel1;
    private NumberPicker wheel2;
    private List<?> options1Items;
    private List<? extends List<?>> options2Items;

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        super(context, title);
        this.listener = listener;
        wheel1 = addWheel();
    }

    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        setValues(wheel1, texts(options1Items));
        if (options2Items != null && wheel2 == null) {
            wheel2 = addWheel();
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    showOptions2(newVal);
                }
            });
        }
        if (wheel2 != null) {
            showOptions2(wheel1.getValue());
        }
    }

    private void showOptions2(int option1) {
        List<?> items = options2Items != null && option1 < options2Items.size() ? options2Items.get(option1) : null;
        wheel2.setValue(0);
        setValues(wheel2, texts(items));
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    /** Nothing is handed back while the first wheel (or the second, when shown) has no items. */
    @Override
    protected void returnData(View submit) {
        int option1 = wheel1.getValue();
        if (options1Items == null || option1 >= options1Items.size()) {
            return;
        }
        int option2 = 0;
        if (wheel2 != null) {
            option2 = wheel2.getValue();
            List<?> items = options2Items.size() > option1 ? options2Items.get(option1) : null;
            if (items == null || option2 >= items.size()) {
                return;
            }
        }
        listener.onOptionsSelect(option1, option2, 0, submit);
    }
}
