/*
 * Pager adapter for BaseView pages: each page's view is the BaseView item itself, so every item
 * must be a View or the cast throws.
 */
package com.rentevio.android.ui.module.tv.adapter

import android.view.View
import android.view.ViewGroup

import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.base.BaseView

/**
 * 视频内容 PagerAdapter
 */
class TVPlayPagerAdapter : BasePagerAdapter<BaseView>() {

    override fun itemView(container: ViewGroup, position: Int, view: BaseView): View {
        return view as View
    }

}
