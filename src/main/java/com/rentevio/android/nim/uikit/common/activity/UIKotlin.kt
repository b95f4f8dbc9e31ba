/*
 * Base activity of the IM screens. Its default layout holds one fragment container, and
 * switchContent puts a fragment into it.
 */
package com.rentevio.android.nim.uikit.common.activity

import androidx.fragment.app.Fragment
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity

/**
 * The base of the IM UI kit's screens: an app screen whose content is, unless a subclass gives
 * its own layout, one fragment container that switchContent fills.
 */
abstract class UIKotlin : BaseActivity() {

    override fun layoutContentResID(): Int = R.layout.activity_fragment_container

    override fun initViewBindClick() {
    }

    /** Shows the fragment in the container, replacing what was there, and returns it. */
    protected fun switchContent(fragment: Fragment): Fragment {
        // commitAllowingStateLoss lets the switch run after the activity's state is saved, at the
        // cost of the switch being lost on restore. The commit is asynchronous, so the returned
        // fragment is not attached yet.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layout_fragment_container, fragment)
            .commitAllowingStateLoss()
        return fragment
    }
}
