/*
 * Hosts a ClubListFragment inside a FragmentContainerActivity and passes it the Params that
 * newInstance put into the launch intent as a Serializable extra.
 */
package com.rentevio.android.ui.module.club.activity

import android.content.Context
import android.content.Intent

import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.base.FragmentContainerActivity
import com.rentevio.android.ui.module.club.fragment.ClubListFragment

import java.io.Serializable

class ClubListActivity: FragmentContainerActivity() {
    companion object {
        private const val KEY_PARAMS = "params"
        fun newInstance(context: Context, params: Params? = null) {
            val intent = Intent(
                context,
                ClubListActivity::class.java
            ).putExtra(KEY_PARAMS, params)
            context.startActivity(intent)
        }
    }

    /**
     * It is Serializable so it can travel as an intent extra.
     */
    class Params: ClubListFragment.Params(), Serializable

    private val params: Params = Params()

    private fun resolveParams(): Params {
        // When the extra is absent or is not a Params, as when newInstance was given null, a
        // default Params is used.
        return intent.getSerializableExtra(KEY_PARAMS) as? Params
            ?: params
    }

    override fun fragment(): BaseFragment {
        return ClubListFragment.newInstance(resolveParams())
    }
}
