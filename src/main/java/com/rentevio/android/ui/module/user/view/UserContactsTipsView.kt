/*
 * Inflates a tips layout whose button opens the find-friends screen. Whenever this view's
 * visibility changes, a sibling container with id parent_contacts_tips is set to the opposite
 * state.
 */
package com.rentevio.android.ui.module.user.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click

class UserContactsTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseView(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_contacts_tips, this, true)
        // The lookup is null-safe, so a layout without btn_callback simply gets no click handler.
        findViewById<TextView>(R.id.btn_callback)?.let {
            it.click {
                RouterActivity.toFindFriends(it.context)
            }
        }
    }

    // Showing this view hides the contacts tips container in the parent, and vice versa
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // With no parent nothing else changes. INVISIBLE counts like GONE here, so any value other
        // than VISIBLE shows the container.
        parent?.let {
            (it as ViewGroup).findViewById<View>(R.id.parent_contacts_tips)?.visibility =
                if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }
}
