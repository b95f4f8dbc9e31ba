/*
 * Drives a RecyclerView from a list of items of several kinds. Subclasses register each view
 * type's row layout and binder class with addItemType, and map items to types in getViewType.
 * onCreateViewHolder inflates the type's layout, wraps it in a BaseViewHolder and pairs it with a
 * new binder made by reflection. onBindViewHolder finds that binder and has it bind the item,
 * passing whether the list is scrolling.
 */
package com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter over a list of items of several kinds. Each kind (view type) has a row
 * layout and a RecyclerViewHolder class; the adapter makes one RecyclerViewHolder per row view,
 * through the class's constructor taking this adapter, and has it bind the items shown there.
 */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected final RecyclerView recyclerView;
    /**
     * The list passed in is kept as is, not copied, so the caller and subclasses change the same
     * list and must notify the adapter.
     */
    protected final List<T> data;

    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<Class<? extends RecyclerViewHolder>> holderClasses = new SparseArray<>();
    /**
     * The binder of each row holder, one entry per created row, so a binder keeps its state across
     * rebinds of its row.
     */
    private final Map<BaseViewHolder, RecyclerViewHolder> itemHolders = new HashMap<>();

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        this.recyclerView = recyclerView;
        this.data = data == null ? new ArrayList<>() : data;
    }

    /** The view type of an item; it must be one added with addItemType. */
    protected abstract int getViewType(T item);

    protected void addItemType(int type, int layoutResId, Class<? extends RecyclerViewHolder> holderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    public List<T> getData() {
        return data;
    }

    public int getDataSize() {
        return data.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(data.get(position));
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the row itself, but the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        K holder = (K) new BaseViewHolder(view);
        itemHolders.put(holder, newItemHolder(holderClasses.get(viewType)));
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull K holder, int position) {
        RecyclerViewHolder itemHolder = itemHolders.get(holder);
        // isScrolling is true in both the dragging and the settling states.
        itemHolder.convert(holder, data.get(position), position, recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE);
    }

    private RecyclerViewHolder newItemHolder(Class<? extends RecyclerViewHolder> holderClass) {
        try {
            Constructor<? extends RecyclerViewHolder> constructor =
                    holderClass.getConstructor(BaseMultiItemFetchLoadAdapter.class);
            return constructor.newInstance(this);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a missing constructor or an abstract class, becomes
            // an unchecked exception that names the class.
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }
}
