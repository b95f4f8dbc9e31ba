/** Stand-in for the TagFlowLayout adapter of the fork of hongyang's FlowLayout the app used (library not served): holds the tag items and builds a view per tag. */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> data = new ArrayList<>();
    private Runnable onDataChanged;

    public TagAdapter() {
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    /** Replaces the items; null clears them. */
    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataChanged();
    }

    public void add(T t) {
        data.add(t);
        notifyDataChanged();
    }

    public void remove(T t) {
        data.remove(t);
        notifyDataChanged();
    }

    /** Makes the TagFlowLayout showing this adapter rebuild its tag views. */
    public void notifyDataChanged() {
        if (onDataChanged != null) {
            onDataChanged.run();
        }
    }

    void setOnDataChanged(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }
}
