/*
 * A RecyclerView holder base that binds one item of type T through initViewData and sends click
 * and long-click listeners through ViewUtils.
 */
package com.rentevio.android.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.utils.ViewUtils

abstract class BaseViewHolder4RecyclerView<T>(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * This method's own T is a View type and hides the class's item type.
     */
    fun <T : View?> clicks(
        t: T, onClickListener: View.OnClickListener?
    ) {
        ViewUtils.clicks(t, onClickListener)
    }

    fun <T : View?> longClicks(
        t: T, onLongClickListener: View.OnLongClickListener?
    ) {
        ViewUtils.longClicks(t, onLongClickListener)
    }

    /**
     * 绑定数据，position为在列表中的位置
     */
    abstract fun initViewData(position: Int, data: T): Unit
}
