/*
 * Hosts view_user and passes the fragment's lifecycle calls on to it. newInstance stores the
 * UserView.Params in the arguments under KEY_PARAMS. getParams reads them back on each access.
 */
package com.rentevio.android.ui.module.user.fragment

import android.os.Bundle
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.module.user.view.UserView
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlinx.android.synthetic.main.fragment_user.*
import java.io.Serializable

open class UserFragment : BaseFragment() {
    companion object {
        private const val KEY_PARAMS = "params"

        fun newInstance(params: UserView.Params): BaseFragment {
            return UserFragment().apply {
                arguments = Bundle().apply {
                    // This cast throws if UserView.Params does not implement Serializable.
                    putSerializable(KEY_PARAMS, params as Serializable)
                }
            }
        }
    }

    private val params = UserView.Params()
    private val getParams: UserView.Params
        get() = arguments?.getSerializable(KEY_PARAMS) as? UserView.Params ?: params

    override fun layoutContentResID(): Int {
        return R.layout.fragment_user
    }

    override fun initViewBindClick() {
        // The view is created first, then given its params, then has its clicks bound.
        view_user?.onCreate()
        view_user?.params = getParams
        view_user?.initViewBindClick()
    }

    override fun initViewData() {
        view_user?.initViewData()
        // Tracking uses the userProfile and from of the same params the view received.
        GrowingIOTrackHelper.setPageVariable(this, getParams.userProfile, getParams.from)
    }

    override fun onResume() {
        super.onResume()
        view_user?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view_user?.onPause()
    }

    override fun onDestroyView() {
        // The view is destroyed before super, the reverse of onResume and onPause, which call
        // super first.
        view_user?.onDestroy()
        super.onDestroyView()
    }

    fun refresh() {
        view_user?.refresh()
    }
}
