/*
 * Shows a horizontal strip of tag titles in a MagicIndicator and reports the chosen tag to the
 * DataProvider. A tap on a title and the automatic first selection in show both go through the
 * adapter's click listener. That listener looks up the tag, notifies the provider and moves the
 * indicator to that index.
 */
package com.rentevio.android.ui.module.user.view.internal.userview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import java.io.Serializable

import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.module.user.adapter.UserFragmentIslandTitleAdapter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class UserViewIslandTitleView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {
    // Declared before init so the delegate exists when the navigator is set up
    private val titleAdapter by lazy {
        UserFragmentIslandTitleAdapter().also {
            it.onClickListener = object : UserFragmentIslandTitleAdapter.OnClickListener {
                override fun onClick(index: Int) {
                    // Here it is the adapter passed in by also, so the tag comes from the list
                    // most recently given to setData.
                    dataProvider?.onClick(position = index, tag = it.getItem(index = index))

                    findViewById<MagicIndicator?>(R.id.view_island_title)?.onPageSelected(index)
                }
            }
        }
    }

    init {
        LayoutInflater
            .from(context)
            .inflate(R.layout.view_user_island_title, this, true)

        findViewById<MagicIndicator?>(R.id.view_island_title)?.run {
            val commonNavigator = CommonNavigator(context).also {
                it.adapter = titleAdapter
            }

            navigator = commonNavigator
        }
    }

    var dataProvider: DataProvider? = null

    fun show(tags: ArrayList<Tag>) {
        visibility = VISIBLE

        titleAdapter.setData(data = tags)

        if (tags.isNotEmpty()) {
            // Selecting the first tag at once notifies the provider and highlights that tag. An
            // empty list leaves nothing selected and sends no callback.
            titleAdapter.onClickListener?.onClick(position = 0)
        }
    }

    abstract class DataProvider {
        abstract fun onClick(position: Int, tag: Tag)
    }

    class Params : Serializable
}
