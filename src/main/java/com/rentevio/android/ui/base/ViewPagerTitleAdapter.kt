/*
 * Keeps the title items for a MagicIndicator CommonNavigator in its own list. Methods that change
 * the list call notifyDataSetChanged so the navigator redraws, and getCount reports the list size.
 */
package com.rentevio.android.ui.base

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

abstract class ViewPagerTitleAdapter<T> : CommonNavigatorAdapter() {
    val data: ArrayList<T> = ArrayList()

    fun getItem(index: Int): T {
        return data[index]
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * A null list clears all titles and still notifies.
     */
    fun setData(data: List<T>?) {
        this.data.clear()
        if (data != null)
            this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: List<T>?) {
        // Null or empty input changes nothing and skips the notification.
        if (data != null && data.isNotEmpty()) {
            this.data.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun add(t: T) {
        // Null items are ignored, so T may be nullable while the list holds no nulls.
        if (t != null) {
            data.add(t)
            notifyDataSetChanged()
        }
    }

    fun add(position: Int, t: T) {
        if (t != null) {
            data.add(position, t)
            notifyDataSetChanged()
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
}
