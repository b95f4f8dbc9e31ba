/*
 * Base of the row binders. It holds the adapter passed at creation and declares convert, which the
 * adapter calls with the row, the item, its position and whether the list is scrolling.
 */
package com.rentevio.android.nim.uikit.common.ui.recyclerview.holder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds one kind of row: the adapter makes one per row view and hands it each item shown there.
 *
 * @param <T> the adapter
 * @param <V> the row's view holder
 * @param <K> the item type
 */
public abstract class RecyclerViewHolder<T extends RecyclerView.Adapter, V extends BaseViewHolder, K> {

    private final T adapter;

    public RecyclerViewHolder(T adapter) {
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }

    public abstract void convert(V holder, K data, int position, boolean isScrolling);
}
