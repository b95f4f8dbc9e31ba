/*
 * Supplies the footer row of a vlayout list, showing the item string as "no more" text. If a
 * caller has supplied endView, each bind moves that view into the parent of the row's text view.
 * The default text is hidden while endView is VISIBLE. Every position reports the same view type.
 */
package com.rentevio.android.ui.module.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import kotlinx.android.synthetic.main.view_end_no_more.view.*

class EndNoMoreAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<String>(layoutHelper) {

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<String>(view) {

        override fun initViewData(position: Int, data: String) {
            endView?.apply {
                (parent as ViewGroup?)?.removeView(this)
                itemView.tv_end_no_more_text?.parent?.apply {
                    (this as ViewGroup).addView(endView)
                }
            }
            // The text is hidden only when endView exists and is VISIBLE; with a null endView the
            // text is always shown.
            itemView.tv_end_no_more_text?.visibility = when (endView?.visibility == View.VISIBLE) {
                true -> View.GONE
                false -> View.VISIBLE
            }
            itemView.tv_end_no_more_text?.text = data
        }
    }

    companion object {
        /**
         * Every row reports this id as its view type.
         */
        const val VIEW_TYPE = R.id.view_end_no_more
    }

    var endView: View? = null

    /** Callers set the end view both as endView = x and as setEndView(x). */
    @JvmName("assignEndView")
    fun setEndView(view: View?) {
        // The JVM name avoids a clash with the setter Kotlin generates for the endView property;
        // both paths set the same field.
        endView = view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_end_no_more, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }
}
