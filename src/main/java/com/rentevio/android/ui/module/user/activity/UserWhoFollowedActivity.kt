/*
 * Shows a paged list of user profiles for the uid passed in the launch intent, using
 * userSearchPresenter.userWhoFollowed as the data source. A caller starts it through newInstance
 * with a Params object. initViewBindClick then configures the list view and its data provider, and
 * initViewData registers the presenters and starts the first load. Each page request from the list
 * view goes through getUserProfiles, which turns a success or an error into a LoadDataResponse.
 * The activity's lifecycle callbacks are forwarded to the list view.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.Context
import android.content.Intent
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.user.view.UserProfileListView
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.ui.mvp.UserSearchPresenter
import kotlinx.android.synthetic.main.activity_user_who_followed.*
import java.io.Serializable

class UserWhoFollowedActivity : BaseActivity() {

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Starts the activity itself rather than returning it. Params travels as a Serializable
         * intent extra and is read back by the params getter.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, UserWhoFollowedActivity::class.java)
                .putExtra(KEY_PARAMS, params))
        }
    }

    class Params : Serializable {
        var uid: String = ""
    }

    private val userSearchPresenter = UserSearchPresenter()
    private val userFollowPresenter = UserFollowPresenter()

    // Read from the launching intent on each access, falling back to defaults
    private val params: Params = Params()
        get() {
            val intentParams = intent.getSerializableExtra(KEY_PARAMS)
            return when {
                intentParams is Params -> intentParams
                else -> field
            }
        }

    override fun layoutContentResID() = R.layout.activity_user_who_followed

    override fun initViewBindClick() {
        // The ?. call skips all list setup when the synthetic view lookup returns null.
        view_user_profile_list?.run {
            onCreate()

            val viewParams = UserProfileListView.Params()
            viewParams.from = "他们也关注了Ta"
            this.params = viewParams

            // The list view calls loadData with its own paging Params (next, count) and a
            // callback, and both are handed straight to getUserProfiles.
            dataProvider = object : UserProfileListView.DataProvider() {
                override fun loadData(
                    params: UserProfileListView.Params,
                    callback: (UserProfileListView.LoadDataResponse) -> Unit
                ) {
                    getUserProfiles(params, callback)
                }
            }
        }
    }

    override fun initViewData() {
        // Presenters are registered before refresh(true) triggers the first load through the data
        // provider.
        addPresenters(
            userSearchPresenter,
            userFollowPresenter
        )

        view_user_profile_list?.refresh(true)
    }


    private fun getUserProfiles(
        params: UserProfileListView.Params,
        callback: (UserProfileListView.LoadDataResponse) -> Unit
    ) {
        val next = params.next
        val count = params.count

        // this.params.uid comes from the activity's intent Params, while the params argument only
        // carries the list view's paging cursor and page size.
        userSearchPresenter.userWhoFollowed(
            this.params.uid, next, count,
            { response ->
                callback(UserProfileListView.LoadDataResponse().apply {
                    // Echoes the request's paging params back with the response.
                    this.sourceParams = params

                    this.userProfiles = ArrayList<UserProfile>().apply {
                        // A null response or null data yields an empty list that is still marked
                        // successful, and each entry contributes only its profile field.
                        response?.data?.forEach {
                            add(it.profile)
                        }
                    }
                    // A missing cursor becomes an empty string.
                    this.next = response?.next ?: ""

                    this.success = true

                    // On both success and failure, the empty-state params get a click listener
                    // that reloads the list with refresh(true).
                    this.emptyParams = EmptyView.Params.genEmpty().apply {
                        this.clickListener = {
                            view_user_profile_list?.refresh(true)
                        }
                    }
                })
            },
            { e ->
                callback(UserProfileListView.LoadDataResponse().apply {
                    this.sourceParams = params

                    this.success = false

                    // No-network is tested before the general network check, so an exception
                    // matching both gets genNoNetwork. Anything matching neither is shown as a
                    // server error.
                    this.emptyParams = when {
                        e.isNoNetworkError() ->
                            EmptyView.Params.genNoNetwork()
                        e.isNetworkError() ->
                            EmptyView.Params.genSocketError()
                        else ->
                            EmptyView.Params.genServerError()
                    }.apply {
                        this.clickListener = {
                            view_user_profile_list?.refresh(true)
                        }
                    }
                })
            })
    }


    override fun onResume() {
        super.onResume()

        view_user_profile_list?.onResume()
    }

    override fun onPause() {
        super.onPause()

        view_user_profile_list?.onPause()
    }

    override fun onDestroy() {
        // The list view is torn down before super.onDestroy, the reverse of onResume and onPause,
        // where super runs first.
        view_user_profile_list?.onDestroy()

        super.onDestroy()
    }

}
