/*
 * Wraps a row view for RecyclerView and gives the row's binder the row and lookups of its child
 * views.
 */
package com.rentevio.android.nim.uikit.common.ui.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView holder of one list row; the row's content is bound by a RecyclerViewHolder.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public View getConvertView() {
        return itemView;
    }

    public <T extends View> T getView(int viewId) {
        // Searches the row on every call.
        return itemView.findViewById(viewId);
    }
}
