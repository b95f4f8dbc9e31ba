/*
 * Base ViewPager adapter that builds one view per item through itemView and caches live pages by
 * position. instantiateItem creates, tags, starts and caches a page, and destroyItem ends,
 * detaches and uncaches it. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged
 * makes the pager drop and rebuild all pages from the current data.
 */
package com.rentevio.android.ui.base

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

abstract class BasePagerAdapter<T> : PagerAdapter() {
    /**
     * Only pages currently instantiated are held, keyed by their position.
     */
    private val views = SparseArray<View>()
    private var data = arrayListOf<T>()

    override fun getCount() = data.size

    fun getItem(position: Int) = data[position]

    /**
     * This returns null for a position whose page is not currently instantiated.
     */
    fun getView(position: Int) = views[position]

    /**
     * Only the page cache is cleared; the item data and attached views stay.
     */
    fun clear() = views.clear()

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // BaseView pages get onDestroy before removal, matching the onCreate call in
        // instantiateItem.
        if (any is BaseView) {
            any.onDestroy()
        }
        container.removeView(any as View)
        views.remove(position)
    }

    override fun getItemPosition(any: Any): Int {
        return POSITION_NONE
    }

    abstract fun itemView(container: ViewGroup, position: Int, data: T): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = itemView(container, position, getItem(position))
        // The tag records the position the page was built for.
        itemView.tag = position
        if (itemView is BaseView) {
            itemView.onCreate()
        }
        container.addView(itemView)
        views.put(position, itemView)
        return itemView
    }

    fun setData(data: List<T>?) {
        this.data.clear()
        data?.let {
            this.data.addAll(data)
        }
        notifyDataSetChanged()
    }

    fun addData(data: List<T>?) {
        // Null or empty input changes nothing and skips notifying, unlike setData, which always
        // refreshes.
        if (!data.isNullOrEmpty()) {
            this.data.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * A null item is ignored without a refresh.
     */
    fun add(t: T?) {
        t?.run {
            this@BasePagerAdapter.data.add(this)
            notifyDataSetChanged()
        }
    }

    fun add(position: Int, t: T?) {
        t?.run {
            this@BasePagerAdapter.data.add(position, this)
            notifyDataSetChanged()
        }
    }

    fun remove(position: Int) {
        this.data.removeAt(position)
        notifyDataSetChanged()
    }

    fun remove(t: T) {
        this.data.remove(t)
        notifyDataSetChanged()
    }

    /**
     * The key object returned by instantiateItem is the page view itself, so identity comparison
     * is enough.
     */
    override fun isViewFromObject(view: View, any: Any) = view === any
}
