/**
 * Stand-in for Android-PickerView's OptionsPickerView (library not served): one wheel of options, or two
 * linked wheels where the second lists the sub-options of the first wheel's choice. Every wheel change
 * goes to the change listener; returnData() hands the current indexes to the select listener.
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> items1;
    private List<? extends List<T>> items2;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private int option1;
    private int option2;

    public OptionsPickerView(PickerOptions options) {
        super(options, "optionspicker");
        option1 = options.option1;
        option2 = options.option2;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
        if (wheel1 == null) {
            wheel1 = addWheel();
            wheel1.setOnValueChangedListener((picker, oldIndex, newIndex) -> {
                option1 = newIndex;
                refreshWheels();
                notifyChanged();
            });
        }
        if (items2 != null && wheel2 == null) {
            wheel2 = addWheel();
            wheel2.setOnValueChangedListener((picker, oldIndex, newIndex) -> {
                option2 = newIndex;
                notifyChanged();
            });
        }
        refreshWheels();
    }

    public void returnData() {
        if (options.optionsSelectListener != null) {
            // The third index is always 0 and the view always null here, where the library passes
            // its third wheel's index and the clicked view.
            options.optionsSelectListener.onOptionsSelect(option1, option2, 0, null);
        }
    }

    private void notifyChanged() {
        if (options.optionsSelectChangeListener != null) {
            options.optionsSelectChangeListener.onOptionsSelectChanged(option1, option2, 0);
        }
    }

    private void refreshWheels() {
        option1 = clamp(option1, items1.size());
        setWheelTexts(wheel1, texts(items1, options.labels[0]), option1);
        if (wheel2 != null) {
            List<T> subItems = items2 != null && option1 < items2.size() ? items2.get(option1) : Collections.<T>emptyList();
            option2 = clamp(option2, subItems.size());
            setWheelTexts(wheel2, texts(subItems, options.labels[1]), option2);
        }
    }

    private static int clamp(int index, int size) {
        return Math.max(0, Math.min(index, size - 1));
    }

    private static <E> String[] texts(List<E> items, String label) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i) + label;
        }
        return texts;
    }
}
