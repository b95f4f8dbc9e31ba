/** Stand-in for Android-PickerView's PickerOptions (library not served): the settings a builder collects for its picker view. */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;

    public int layoutRes;
    public CustomListener customListener;
    public int bgColor = Color.WHITE;
    /**
     * Defaults to pure black here, while the library's default centre text colour is a dark grey.
     */
    public int textColorCenter = Color.BLACK;
    /** Wheel text size in sp. */
    public int textSizeContent = 18;
    public boolean outSideCancelable = true;
    public boolean isDialog;
    public ViewGroup decorView;

    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** Which of year, month, day, hour, minute, second get a wheel. */
    public boolean[] type = {true, true, true, false, false, false};

    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public int option1;
    public int option2;

    /** Text after each wheel's values: six for the time picker, three for the options picker. */
    public String[] labels = {"", "", "", "", "", ""};

    public PickerOptions(Context context) {
        this.context = context;
    }
}
