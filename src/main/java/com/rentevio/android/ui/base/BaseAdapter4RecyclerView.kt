/*
 * Base RecyclerView adapter that keeps a list of items and has each holder bind itself through
 * initViewData. Every mutator changes the list and then notifies the RecyclerView, usually with a
 * full refresh. The exception is addDataRangeChanged, which reports only the inserted block plus a
 * few items before it.
 */
package com.rentevio.android.ui.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter4RecyclerView<T> : RecyclerView.Adapter<BaseViewHolder4RecyclerView<T>>() {
    /**
     * After setData this can be the caller's own list rather than a private copy.
     */
    private var data: MutableList<T>

    init {
        // Stable ids come from getItemId, which returns the position, so an item's id changes
        // whenever earlier items are inserted or removed.
        setHasStableIds(true)
        this.data = mutableListOf<T>()
    }

    open fun getItem(position: Int) = data[position]

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BaseViewHolder4RecyclerView<T>, position: Int) {
        holder.initViewData(position, getItem(position))
    }

    /**
     * This returns the live list, so changing it directly bypasses any notify call.
     */
    fun getData() = data

    /**
     * A null argument leaves the list empty, and a full refresh still follows.
     */
    fun setSingleData(data: T?) {
        this.data.clear()
        data?.let {
            this.data.add(it)
        }
        notifyDataSetChanged()
    }

    /**
     * A non-null list is adopted as is, so later edits the caller makes to it show in the adapter
     * without a notify.
     */
    fun setData(data: MutableList<T>?) {
        if (data == null) {
            this.data.clear()
        } else
            this.data = data
        notifyDataSetChanged()
    }

    fun addData(data: List<T>?) {
        data?.let {
            this.data.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Inserts the appended block and rebinds the preItemCount items before it.
     */
    fun addDataRangeChanged(data: List<T>?, preItemCount: Int = 2) {
        data?.let {
            this.data.addAll(it)
            // Example: size 10 after adding 3, preItemCount 2 gives changed 5..6 and inserted 7..9.
            var startPosition = (this.data.size - it.size) - preItemCount;
            // With 1 old item and preItemCount 2, start is -1 and clamps to 0, so only that 1 item
            // is rebound.
            if (startPosition < 0) startPosition = 0
            val itemCount = (this.data.size - it.size) - startPosition
            notifyItemRangeChanged(startPosition, itemCount)
            notifyItemRangeInserted(this.data.size - it.size, it.size)
        }
    }

    /**
     * A null item adds nothing, but the full refresh still runs.
     */
    fun add(t: T?) {
        t?.run {
            this@BaseAdapter4RecyclerView.data.add(this)
        }
        notifyDataSetChanged()
    }

    /**
     * This throws IndexOutOfBoundsException when position is outside 0..size.
     */
    fun add(position: Int, t: T) {
        this.data.add(position, t)
        notifyDataSetChanged()
    }

    /**
     * An out-of-range position throws before any notify happens.
     */
    fun remove(position: Int): T {
        val removeAt = data.removeAt(position)
        notifyDataSetChanged()
        return removeAt
    }

    /**
     * Only the first equal element is removed, and the refresh runs even if nothing matched.
     */
    fun remove(t: T) {
        this.data.remove(t)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * This holder's bind does nothing, so it suits rows that show no item data.
     */
    class DefaultRecyclerHolder<T>(itemView: View) : BaseViewHolder4RecyclerView<T>(itemView) {

        override fun initViewData(position: Int, data: T) {
            //empty
        }
    }
}
