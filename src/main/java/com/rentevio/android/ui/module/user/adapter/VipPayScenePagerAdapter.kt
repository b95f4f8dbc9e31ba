/*
 * Builds one pager page per VipGoods.Image. Each page is a BaseView holding a single ImageView,
 * which loads the image from its url when the page is created.
 */
package com.rentevio.android.ui.module.user.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.rentevio.android.http.response.model.VipGoods
import com.rentevio.android.ui.base.BasePagerAdapter
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.setImage

class VipPayScenePagerAdapter : BasePagerAdapter<VipGoods.Image>() {

    override fun itemView(
        container: ViewGroup,
        position: Int,
        image: VipGoods.Image
    ): View {
        // The ImageView is added without layout params, so it takes its sizing from BaseView's
        // defaults.
        return BaseView(container.context).also {
            it.addView(ImageView(it.context).apply {
                setImage(image.url, false, 15)
            })
        }
    }


}
