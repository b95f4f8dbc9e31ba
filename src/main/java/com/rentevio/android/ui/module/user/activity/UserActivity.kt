/*
 * Hosts a UserFragment inside FragmentContainerActivity and hands it the Params taken from the
 * launching Intent. Callers either pass a Params directly or use the uid overload, which builds
 * one whose userProfile carries only that uid.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.Context
import android.content.Intent
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.base.FragmentContainerActivity
import com.rentevio.android.ui.module.user.fragment.UserFragment
import com.rentevio.android.ui.module.user.view.UserView
import java.io.Serializable

class UserActivity : FragmentContainerActivity() {

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * params may be null; the extra then holds null and currentParams falls back to an empty
         * Params.
         */
        fun newInstance(
            context: Context,
            params: Params? = null
        ) {
            context.startActivity(
                Intent(
                    context,
                    UserActivity::class.java
                ).putExtra(KEY_PARAMS, params)
            )
        }

        /** Opens the profile of the user with this uid. */
        fun newInstance(context: Context, uid: String) {
            newInstance(context, Params().apply {
                userProfile = UserProfile().apply { this.uid = uid }
            })
        }
    }

    /**
     * Adds Serializable to UserView.Params so instances fit in an Intent extra; it declares no
     * fields of its own.
     */
    class Params : UserView.Params(), Serializable

    private val params: Params = Params()

    /**
     * Re-reads the extra on each access and uses the empty params field when the extra is missing
     * or of another type.
     */
    private val currentParams: Params
        get() {
            return (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params
        }

    /**
     * Builds the fragment from currentParams, so the Params from the Intent reach UserFragment.
     */
    override fun fragment(): BaseFragment {
        return UserFragment.newInstance(currentParams)
    }

}
