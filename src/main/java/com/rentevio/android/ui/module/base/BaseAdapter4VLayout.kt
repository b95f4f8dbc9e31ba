/*
 * Keeps the items for one section of a vlayout DelegateAdapter, returns the LayoutHelper it was
 * built with, and binds each position through a BaseViewHolder4VLayout. Every mutator changes the
 * data list first and then sends a RecyclerView notification, so the list and the views stay in
 * step. Most mutators call notifyDataSetChanged, while replace and addDataRangeChanged send
 * narrower notifications.
 */
package com.rentevio.android.ui.module.base

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager

abstract class BaseAdapter4VLayout<T>(private val layoutHelper: LayoutHelper) :
    DelegateAdapter.Adapter<BaseViewHolder4VLayout<T>>() {
    /**
     * The mutators change this list in place, so a caller holding it sees every change, and
     * getItem and getItemCount read it directly.
     */
    val data: ArrayList<T> = ArrayList()

    /** Callers read the items both as data and as getData(). */
    @JvmName("dataOf")
    fun getData() = data

    init {
        setHasStableIds(true)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return layoutHelper
    }

    open fun getItem(position: Int): T {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder4VLayout<T>, position: Int) {
        // The holder is bound before its layout params are replaced, so each bound row spans the
        // parent's width and wraps its content's height.
        holder.onBindViewHolder(position, getItem(position))
        holder.itemView.layoutParams = VirtualLayoutManager.LayoutParams(
            VirtualLayoutManager.LayoutParams.MATCH_PARENT,
            VirtualLayoutManager.LayoutParams.WRAP_CONTENT
        )
    }

    //数据全部重新设置
    open fun setSingleData(t: T?) {
        data.clear()
        t?.let { data.add(it) }
        notifyDataSetChanged()
    }

    //数据全部重新设置
    open fun setData(data: List<T>?) {
        this.data.clear()
        // A null list still clears the section and notifies.
        data?.let { this.data.addAll(it) }
        notifyDataSetChanged()
    }

    //数据追加
    fun addData(data: List<T>?) {
        data?.let {
            // A null or empty list sends no notification.
            if (it.isNotEmpty()) {
                this.data.addAll(it)
                notifyDataSetChanged()
            }
        }
    }

    //添加下一页数据，并刷新新增数据及其前 preItemCount 项的范围
    fun addDataRangeChanged(data: List<T>?, preItemCount: Int = 2) {
        data?.let {
            this.data.addAll(it)

            // Example: 10 items then 3 added with preItemCount 2 gives size 13 and start 13-3-2
            // = 8, so positions 8..9 are refreshed and 10..12 inserted.
            var startRangeIndex = (this.data.size - it.size -preItemCount)
            // The start is clamped when preItemCount exceeds the old size; for example, an old
            // size of 1 with preItemCount 2 gives -1, which becomes 0.
            if (startRangeIndex < 0) startRangeIndex = 0

            // Once the start is clamped to 0 the range holds only the items that were there.
            val rangeCount = (this.data.size - it.size) - startRangeIndex

            notifyItemRangeChanged(startRangeIndex, rangeCount)
            // The inserted range starts at the old size and covers only the new items.
            notifyItemRangeInserted(this.data.size - it.size, it.size)
        }
    }

    fun add(t: T?) {
        t?.let {
            data.add(it)
            notifyDataSetChanged()
        }
    }

    fun add(position: Int, t: T?) {
        t?.let {
            data.add(position, it)
            notifyDataSetChanged()
        }
    }

    fun replace(position: Int, t: T?) {
        // A null item is ignored, and an out-of-range position throws inside the try, where it is
        // only printed, so neither the data nor the views change.
        if (t== null) return

        try {
            data[position] = t
            notifyItemChanged(position)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    fun remove(t: T) {
        data.remove(t)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
