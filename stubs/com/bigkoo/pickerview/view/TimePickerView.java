/* Stand-in for Android-PickerView (not on Maven Central): a wheel for each shown field of year, month, day,
 * hour, minute and second; confirm composes the date, keeps it inside the range and reports it. */
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date, startDate, endDate;
    public String[] labels = {"", "", "", "", "", ""};
    private final OnTimeSelectListener listener;
    /** Each field's value at its wheel's first position; hidden fields keep the preset's. */
    private final int[] first = {1900, Calendar.JANUARY, 1, 0, 0, 0};
    private final Calendar preset = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void addWheels() {
        if (date != null) preset.setTimeInMillis(date.getTimeInMillis());
        if (startDate != null) first[0] = startDate.get(Calendar.YEAR);
        int[] count = {(endDate != null ? endDate.get(Calendar.YEAR) : 2100) - first[0] + 1, 12, 31, 24, 60, 60};
        for (int field = 0; field < FIELDS.length; field++) {
            if (!type[field]) continue;
            List<String> items = new ArrayList<>();
            // months show from 1 while Calendar counts them from 0
            for (int i = 0; i < count[field]; i++) items.add((first[field] + i + (field == 1 ? 1 : 0)) + labels[field]);
            int position = preset.get(FIELDS[field]) - first[field];
            addWheel(field).setItems(items, Math.max(0, Math.min(position, count[field] - 1)));
        }
    }

    @Override
    protected void confirm() {
        int[] values = new int[FIELDS.length];
        for (int field = 0; field < FIELDS.length; field++)
            values[field] = wheels[field] != null ? first[field] + wheels[field].getValue() : preset.get(FIELDS[field]);
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(values[0], values[1], 1, values[3], values[4], values[5]);
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(values[2], chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (startDate != null && chosen.before(startDate)) chosen = startDate;
        if (endDate != null && chosen.after(endDate)) chosen = endDate;
        listener.onTimeSelect(chosen.getTime(), wheelsView);
    }
}
