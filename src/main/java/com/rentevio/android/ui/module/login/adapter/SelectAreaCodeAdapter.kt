/*
 * Binds a list of AreaCode entries into a RecyclerView. An entry with an empty code is drawn as a
 * section title; any other entry is drawn as a name-and-code row. Taps reach onItemClickListener
 * only for entries whose code is non-empty and not "-1". AreaCode is Serializable, and its getters
 * replace a null backing field with "" so the adapter's isEmpty checks never hit null.
 */
package com.rentevio.android.ui.module.login.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import java.io.Serializable

/**
 * Description: 国家地区选择
 */

class SelectAreaCodeAdapter : BaseAdapter4RecyclerView<SelectAreaCodeAdapter.AreaCode>() {

    /**
     * Set by the caller; while it is null, row taps do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder4RecyclerView<AreaCode> {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.activity_select_area_code_item, parent, false))
    }


    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<AreaCode>(itemView) {

        override fun initViewData(position: Int, areaCode: AreaCode) {
            // An empty code marks a title row. Holders are recycled, so each branch sets the
            // visibility of both layouts; otherwise a reused holder could show both layouts or
            // neither.
            if (areaCode.code.isEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.titleLayout)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.titleText)?.text = areaCode.name
                itemView.findViewById<LinearLayout>(R.id.contentLayout)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.titleLayout)?.visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.contentLayout)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.name)?.text = areaCode.name
                // A code of "-1" shows the name without a code and is never passed to the
                // listener; the code view is cleared for such rows.
                if (areaCode.code != "-1") {
                    itemView.findViewById<TextView>(R.id.code)?.text = areaCode.code
                } else {
                    // This clear is needed because a recycled holder may still show the previous
                    // row's code.
                    itemView.findViewById<TextView>(R.id.code)?.text = ""
                }
            }
            // The listener is replaced on every bind so it captures the current item. Title rows
            // also get one, but the check turns their taps into no-ops.
            itemView.click {
                if (areaCode.code.isNotEmpty() && areaCode.code != "-1") onItemClickListener?.select(areaCode)
            }
        }

    }


    interface OnItemClickListener {
        fun select(areaCode: AreaCode)
    }

    /**
     * 区号
     */
    class AreaCode : Serializable {

        /**
         * 区域、国家
         */
        var name: String = ""
            get() {
                // 反序列化时可能被置为 null
                if (field == null) field = ""
                return field
            }

        /**
         * 国家的代码,例如+86
         */
        var code: String = ""
            get() {
                if (field == null) field = ""
                return field
            }


    }

}
