package com.torvero.liangouhunlian.utils;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.torvero.liangouhunlian.bean.JsonBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Opens the profile pickers and hands each confirmed choice to the listener: an option position,
 * a province and city pair, or a date.
 */
public class OptionsPickerViewUtils {

    public interface onCallbackListener {
        void onOptionsCallback(int pos);

        void onOptionsCityCallback(int options1, int options2);

        void onOptionsTimeCallback(Date date);
    }

    private Context context;
    private onCallbackListener listener;

    public OptionsPickerViewUtils(Context context, onCallbackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** One wheel of items; the position picked goes to onOptionsCallback. */
    public void initCustomOptionPicker(String title, List<? extends IPickerViewData> items) {
        OptionsPickerView pickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                listener.onOptionsCallback(options1);
            }
        }).setTitleText(title).build();
        pickerView.setPicker(items);
        pickerView.show();
    }

    /** Provinces and, beside them, the cities of the picked province; goes to onOptionsCityCallback. */
    public void initOptionPicker(String title, List<JsonBean> options1Items, List<ArrayList<String>> options2Items) {
        OptionsPickerView pickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                listener.onOptionsCityCallback(options1, options2);
            }
        }).setTitleText(title).build();
        pickerView.setPicker(options1Items, options2Items);
        pickerView.show();
    }

    /**
     * A date between startDate and endDate, starting at selectedDate; year, month and day say
     * which wheels are shown. The date goes to onOptionsTimeCallback.
     */
    public void initCustomTimePicker(String title, Calendar startDate, Calendar endDate, Calendar selectedDate,
                                     boolean year, boolean month, boolean day) {
        new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                listener.onOptionsTimeCallback(date);
            }
        }).setTitleText(title)
                .setType(new boolean[]{year, month, day})
                .setRangDate(startDate, endDate)
                .setDate(selectedDate)
                .build()
                .show();
    }
}
