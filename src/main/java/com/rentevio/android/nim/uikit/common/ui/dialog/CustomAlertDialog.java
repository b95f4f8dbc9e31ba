/*
 * A plain dialog whose rows are built from the items added before it is first shown. addItem fills
 * two parallel lists, and onCreate turns each pair into a tappable text row in a vertical layout.
 */
package com.rentevio.android.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A dialog listing items; tapping one closes the dialog and runs the item's action. */
public class CustomAlertDialog extends Dialog {

    public interface OnItemClickListener {
        void onClick();
    }

    /**
     * Titles and listeners share indexes; addItem keeps the two lists the same length.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<OnItemClickListener> listeners = new ArrayList<>();

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public void addItem(String title, OnItemClickListener listener) {
        titles.add(title);
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the display density, for example 32 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        // Dialog runs onCreate only on the first show, so items added after that are not listed.
        for (int i = 0; i < titles.size(); i++) {
            OnItemClickListener listener = listeners.get(i);
            TextView item = new TextView(getContext());
            item.setText(titles.get(i));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener((View v) -> {
                // The dialog closes before the action runs. A null listener just closes it.
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
    }
}
