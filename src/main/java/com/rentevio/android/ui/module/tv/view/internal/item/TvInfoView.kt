/*
 * Inflates the TV info item layout into this view when it is constructed; the view has no data
 * binding or behaviour of its own.
 */
package com.rentevio.android.ui.module.tv.view.internal.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseView

class TvInfoView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_tv_info_item, this, true)
    }
}
