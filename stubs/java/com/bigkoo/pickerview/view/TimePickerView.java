package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's TimePickerView (not served here), written for the app's
 * pickers: wheels for year, month and day (each only when its type flag is set), within a range.
 * A column that is not shown keeps the value of the starting date. Built by TimePickerBuilder.
 */
public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar date;
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    public TimePickerView(Context context, String title, boolean[] type, Calendar start, Calendar end,
                          Calendar selected, OnTimeSelectListener listener) {
        super(context, title);
        this.listener = listener;
        this.start = start;
        this.end = end;
        date = (Calendar) selected.clone();
        clamp(date);
        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        if (type.length > 0 && type[0]) {
            yearWheel = addWheel();
            yearWheel.setMinValue(start.get(Calendar.YEAR));
            yearWheel.setMaxValue(end.get(Calendar.YEAR));
            yearWheel.setValue(date.get(Calendar.YEAR));
            yearWheel.setOnValueChangedListener(changed);
        }
        if (type.length > 1 && type[1]) {
            monthWheel = addWheel();
            monthWheel.setMinValue(1);
            monthWheel.setMaxValue(12);
            monthWheel.setValue(date.get(Calendar.MONTH) + 1);
            monthWheel.setOnValueChangedListener(changed);
        }
        if (type.length > 2 && type[2]) {
            dayWheel = addWheel();
            dayWheel.setMinValue(1);
            dayWheel.setMaxValue(date.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayWheel.setValue(date.get(Calendar.DAY_OF_MONTH));
        }
    }

    /** The date the wheels show, within the range. */
    private Calendar picked() {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (yearWheel != null) {
            c.set(Calendar.YEAR, yearWheel.getValue());
        }
        if (monthWheel != null) {
            c.set(Calendar.MONTH, monthWheel.getValue() - 1);
        }
        int day = dayWheel != null ? dayWheel.getValue() : date.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clamp(c);
        return c;
    }

    private void updateDays() {
        if (dayWheel == null) {
            return;
        }
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (yearWheel != null) {
            c.set(Calendar.YEAR, yearWheel.getValue());
        }
        if (monthWheel != null) {
            c.set(Calendar.MONTH, monthWheel.getValue() - 1);
        }
        dayWheel.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void clamp(Calendar c) {
        if (c.before(start)) {
            c.setTimeInMillis(start.getTimeInMillis());
        } else if (c.after(end)) {
            c.setTimeInMillis(end.getTimeInMillis());
        }
    }

    @Override
    protected void returnData(View submit) {
        listener.onTimeSelect(picked().getTime(), submit);
    }
}
