package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's TimePickerBuilder (not served here): builds a TimePickerView
 * that hands the picked date to the listener. setType takes the flags {year, month, day}; the
 * range defaults to 1900 until now, the date to now.
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private String title = "";
    private boolean[] type = {true, true, true};
    private Calendar start;
    private Calendar end;
    private Calendar date;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerView build() {
        Calendar from = start;
        if (from == null) {
            from = Calendar.getInstance();
            from.set(1900, 0, 1);
        }
        Calendar to = end != null ? end : Calendar.getInstance();
        Calendar selected = date != null ? date : Calendar.getInstance();
        return new TimePickerView(context, title, type, from, to, selected, listener);
    }
}
