/*
 * Stores the item each holder was last bound to and hands binding to the subclass's initViewData.
 * The context helpers read from itemView, and getActivity casts that context, so it throws when
 * the view's context is not an Activity.
 */
package com.rentevio.android.ui.module.base

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder4VLayout<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var data: T? = null

    protected fun getActivity(): Activity {
        return getContext() as Activity
    }

    protected fun getContext(): Context {
        return itemView.context
    }

    /** Property form of getContext(), for subclasses that read it as context. */
    protected val context: Context
        @JvmName("contextValue") get() = getContext()

    fun onBindViewHolder(position: Int, data: T) {
        this.data = data
        initViewData(position, data)
    }

    abstract fun initViewData(position: Int, data: T)
}
