/*
 * Shows one avatar page: inflates its layout, loads the URL given to show, and turns prev/next
 * button taps into page-change requests sent to whatever DataProvider the owner set. The buttons
 * do nothing until show has stored a position. Both the position and the provider are read when
 * the tap happens, not when the listener is attached.
 */
package com.rentevio.android.ui.module.user.view.internal.userview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setImage

class UserViewAvatarsItemView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {
    init {
        LayoutInflater
            .from(context)
            .inflate(R.layout.view_user_avatars_pager_item, this, true)

        findViewById<View?>(R.id.btn_prev)?.click {
            // The step is not bounded here, so at position 0 prev asks for -1. Keeping the index
            // in range is left to the provider.
            position?.let { dataProvider?.change(position = it - 1) }
        }

        findViewById<View?>(R.id.btn_next)?.click {
            position?.let { dataProvider?.change(position = it + 1) }
        }
    }

    private var position: Int? = null
    private var avatar: String? = null

    var dataProvider: DataProvider? = null

    fun show(position: Int, avatar: String) {
        this.position = position
        this.avatar = avatar

        // Placeholder and error share the same black shape. The spinner is hidden after both
        // success and failure, so it never stays visible after a load ends.
        findViewById<ImageView?>(R.id.iv_avatar)?.setImage(
            url = avatar,
            placeholderResId = R.drawable.shape_drawable_black,
            errorResId = R.drawable.shape_drawable_black,
            loadSuccess = {
                findViewById<ProgressBar?>(R.id.progress_bar)?.visibility = GONE
            },
            loadFail = {
                findViewById<ProgressBar?>(R.id.progress_bar)?.visibility = GONE
            }
        )
    }

    abstract class DataProvider {
        abstract fun change(position: Int)
    }
}
