/**
 * Stand-in for Android-PickerView's TimePickerView (library not served): one wheel per field chosen by
 * setType (year, month, day, hour, minute, second), each limited so the date stays within the range,
 * starting at the given date. Every wheel change goes to the change listener; returnData() hands the
 * current date to the select listener.
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {
            Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    };

    private final Calendar start;
    private final Calendar end;
    private final Calendar current;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    /** The field value each wheel index stands for. */
    private final int[][] wheelValues = new int[FIELDS.length][];

    public TimePickerView(PickerOptions options) {
        super(options, "timepicker");
        start = options.startDate != null ? (Calendar) options.startDate.clone() : calendar(1900, 0, 1, 0, 0, 0);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : calendar(2100, 11, 31, 23, 59, 59);
        current = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        clampToRange();
        for (int i = 0; i < FIELDS.length; i++) {
            if (options.type[i]) {
                final int wheel = i;
                wheels[i] = addWheel();
                wheels[i].setOnValueChangedListener((picker, oldIndex, newIndex) -> onWheelChanged(wheel, newIndex));
            }
        }
        refreshWheels();
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    public void returnData() {
        if (options.timeSelectListener != null) {
            // The view argument is always null here; the library passes the view that was clicked.
            options.timeSelectListener.onTimeSelect(current.getTime(), null);
        }
    }

    private void onWheelChanged(int wheel, int index) {
        int field = FIELDS[wheel];
        int value = wheelValues[wheel][index];
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // Keep the day inside the new month (31 March -> February gives 28/29 February).
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(field, value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(field, value);
        }
        clampToRange();
        refreshWheels();
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
        }
    }

    private void clampToRange() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** Each field runs over its full span, except that it stops at the range's bound while all larger fields sit on that bound. */
    private void refreshWheels() {
        boolean onStart = true;
        boolean onEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = onStart ? start.get(field) : current.getActualMinimum(field);
            int max = onEnd ? end.get(field) : current.getActualMaximum(field);
            int value = current.get(field);
            onStart = onStart && value == start.get(field);
            onEnd = onEnd && value == end.get(field);
            if (wheels[i] == null) {
                continue;
            }
            wheelValues[i] = new int[max - min + 1];
            String[] texts = new String[max - min + 1];
            for (int v = min; v <= max; v++) {
                wheelValues[i][v - min] = v;
                texts[v - min] = (field == Calendar.MONTH ? v + 1 : v) + options.labels[i];
            }
            setWheelTexts(wheels[i], texts, value - min);
        }
    }
}
