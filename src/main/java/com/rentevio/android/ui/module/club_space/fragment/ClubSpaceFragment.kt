/*
 * Shows a club space list by giving a ClubSpaceListView a data provider that loads in two chained
 * steps: it fetches the user's club space status, and only if that succeeds does it fetch the club
 * space, reshape its friends list and return it through the list view's callback. A failure at
 * either step returns an unsuccessful response whose empty view depends on the error kind and
 * whose click forces a refresh. The fragment forwards resume, pause and destroy-view to the list
 * view. An app-foreground event or the public refresh reloads the list.
 */
package com.rentevio.android.ui.module.club_space.fragment

import android.os.Bundle
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubSpace
import com.rentevio.android.http.response.model.ClubSpaceUserProfile
import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.club_space.view.ClubSpaceListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.mvp.ClubSpacePresenter
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClubSpaceFragment : BaseFragment() {

    companion object {
        private const val KEY_PARAMS = "params"

        fun newInstance(params: Params = Params()): ClubSpaceFragment {
            return ClubSpaceFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_PARAMS, params)
                }
            }
        }
    }

    private val clubSpacePresenter: ClubSpacePresenter = ClubSpacePresenter()

    /**
     * Read from arguments on every access. A missing bundle, or a value of another type, yields a
     * fresh default Params.
     */
    private val params: Params
        get() {
            val result: Any? = arguments?.getSerializable(KEY_PARAMS)
            if (result is Params) {
                return result
            }
            return Params()
        }
    
    /**
     * Looked up on every access. requireView throws when the fragment has no view, so this must
     * only be read between view creation and destruction.
     */
    private val clubSpaceListView: ClubSpaceListView?
        get(){ return requireView().findViewById<ClubSpaceListView>(R.id.view_club_space_list) } 

    override fun layoutContentResID(): Int {
        return R.layout.fragment_club_space
    }

    override fun initViewBindClick() {
        clubSpaceListView?.apply {
            onCreate()
            params = ClubSpaceListView.Params()
            // The list view asks this provider for data, and the request is routed to the
            // fragment's loadData.
            dataProvider = (object : ClubSpaceListView.DataProvider() {
                override fun loadData(params: ClubSpaceListView.Params, callback: (ClubSpaceListView.LoadDataResponse) -> Unit) {
                    this@ClubSpaceFragment.loadData(params, callback)
                }
            })
        }
    }

    override fun initViewData() {
        addPresenters(clubSpacePresenter)
        clubSpaceListView?.apply {
            refresh()
        }
    }

    /**
     * Both steps fill one shared response object, and each path ends in exactly one callback. The
     * status value is ignored; only its success lets the second request run.
     */
    private fun loadData(params: ClubSpaceListView.Params, callback: (ClubSpaceListView.LoadDataResponse) -> Unit) {
        val loadDataResponse = ClubSpaceListView.LoadDataResponse()

        this.clubSpaceStatus(
            params,
            { status ->
                this.clubSpace(
                    params,
                    { clubSpace ->
                        loadDataResponse.apply {
                            this.clubSpace = clubSpace
                            isSuccess = true
                            // After a successful load, the empty view's click does a plain
                            // refresh, while the error paths below use refresh(true).
                            this.emptyParams = EmptyView.Params.genEmpty().apply {
                                clickListener = {
                                    clubSpaceListView?.refresh()
                                }
                            }
                        }
                        callback(loadDataResponse)
                    },
                    { throwable ->
                        loadDataResponse.apply {
                            isSuccess = false
                            // The no-network check comes first, so a throwable that matches both
                            // checks shows the no-network view rather than the socket-error view.
                            this.emptyParams = when {
                                throwable.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                                throwable.isNetworkError() -> EmptyView.Params.genSocketError()
                                else -> EmptyView.Params.genServerError()
                            }.apply {
                                clickListener = {
                                    clubSpaceListView?.refresh(true)
                                }
                            }
                        }
                        callback(loadDataResponse)
                    }
                )
            },
            { throwable ->
                loadDataResponse.apply {
                    isSuccess = false
                    emptyParams = when {
                        throwable.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                        throwable.isNetworkError() -> EmptyView.Params.genSocketError()
                        else -> EmptyView.Params.genServerError()
                    }.apply {
                        clickListener = {
                            clubSpaceListView?.refresh(true)
                        }
                    }
                }
                callback(loadDataResponse)
            }
        )
    }

    /**
     * The params argument is not passed to the presenter; this only wraps the presenter's two
     * callbacks.
     */
    private fun clubSpaceStatus(params: ClubSpaceListView.Params, success: (ClubSpaceUserProfile?) -> Unit, error: (Throwable) -> Unit) {
        clubSpacePresenter.clubSpaceStatus({
            success(it)
        }, {
            error(it)
        })
    }

    private fun clubSpace(params: ClubSpaceListView.Params, success: (ClubSpace) -> Unit, error: (Throwable) -> Unit) {
        clubSpacePresenter.clubSpace({
            // A null body is replaced by an empty ClubSpace, so the reshaping below always has an
            // object to work on.
            val clubSpace = it ?: ClubSpace()
            clubSpace.let {
                // Example: friends [A online, B offline, C offline] gives index 1, which becomes
                // [A, share, B, C], and then [slogan, A, share, B, C] after the head insert. If no
                // friend is offline, no share marker is added. An empty list becomes [slogan,
                // share]. A null list is skipped by every ?. call.
                if (!it.friends.isNullOrEmpty()) {
                    // 查找friends数组中，第一个online_status=no的索引，然后在这个索引前，插入一个friends元素。
                    val index = it.friends?.indexOfFirst { item ->
                        item.isOnlineStatusNo
                    } ?: -1
                    if (index >= 0) {
                        it.friends?.add(index, ClubSpaceUserProfile().apply {
                            this.profile.uid = "share"
                        })
                    }
                } else {
                    it.friends?.add(ClubSpaceUserProfile().apply {
                        this.profile.uid = "share"
                    })
                }
                // 在friends的头部插入一个元素。
                it.friends?.add(0, ClubSpaceUserProfile().apply {
                    this.profile.uid = "slogan"
                })
            }
            success(clubSpace)
        }, {
            error(it)
        })
    }

    /**
     * Forced mode calls refresh(true). Otherwise the list view's own loadData is called.
     */
    private fun refreshOnlineList(andForce: Boolean = false) {
        if (andForce) {
            clubSpaceListView?.refresh(true)
        } else {
            clubSpaceListView?.loadData()
        }
    }

    /**
     * Runs on the main thread. Only AppBackground2Front is handled, and it triggers a non-forced
     * reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.AppBackground2Front -> {
                refreshOnlineList()
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()

        clubSpaceListView?.onResume()
    }

    override fun onPause() {
        super.onPause()

        clubSpaceListView?.onPause()
    }

    override fun onDestroyView() {
        // The list view is torn down before super, while requireView can still find it.
        clubSpaceListView?.onDestroy()

        super.onDestroyView()
    }

    /**
     * Defaults to a forced refresh, unlike refreshOnlineList, which defaults to non-forced.
     */
    fun refresh(andForce: Boolean = true) {
        refreshOnlineList(andForce)
    }

    /**
     * Serializable so that newInstance can put it into the arguments bundle.
     */
    class Params : Serializable {
        var isRegister: Boolean = false
    }
}
