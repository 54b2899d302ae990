/* Stand-in for Android-PickerView (not on Maven Central): sets up a TimePickerView. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final TimePickerView view;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        view = new TimePickerView(context, listener);
    }

    public TimePickerBuilder setTitleText(String text) { view.title = text; return this; }
    public TimePickerBuilder setSubmitColor(int color) { view.submitColor = color; return this; }
    public TimePickerBuilder setCancelColor(int color) { view.cancelColor = color; return this; }
    public TimePickerBuilder isDialog(boolean dialog) { view.isDialog = dialog; return this; }
    public TimePickerBuilder setType(boolean[] type) { view.type = type; return this; }
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { view.startDate = start; view.endDate = end; return this; }
    public TimePickerBuilder setDate(Calendar date) { view.date = date; return this; }
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
        view.labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }
    /**
     * Returns one shared view on each call, unlike Android-PickerView, which builds a new view per
     * call.
     */
    public TimePickerView build() { return view; }
}
