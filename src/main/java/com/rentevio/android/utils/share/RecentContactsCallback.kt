/*
 * Builds the recent-contacts page of the share screen from an IM recent-contact query. On success
 * it removes team sessions and filtered users, then requests server profiles for the P2P contacts.
 * Rows are assembled only in that request's finish step. Each row uses the matching server profile
 * or falls back to the IM avatar and title name. A non-200 code or null result reports failure
 * with the same empty-state text and click action.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.request.gateway.GetUserProfilesParams
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.nim.NIMHelper
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.module.common.EmptyView
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

class RecentContactsCallback(
    private val callback: (response: ShareToFriendListView.LoadDataResponse) -> Unit,
    private val activity: ShareToFriendActivity
) : RequestCallbackWrapper<MutableList<RecentContact>>() {

    override fun onResult(code: Int, result: MutableList<RecentContact>?, exception: Throwable?) {
        // Both conditions are required, so a 200 code with a null list still takes the failure
        // branch.
        if (code == 200 && result != null) {

            val filterRecentContacts = ArrayList<RecentContact>()
            // Contacts listed in activity.getFilterUsers() are dropped after filterTeam, and the
            // remaining order is kept, so lastId below is the last contact shown.
            val recentContacts = NIMHelper.filterTeam(result).filter { contact ->
                activity.getFilterUsers().none { it == contact.contactId }
            }


            filterRecentContacts.addAll(recentContacts)

            // This is filled by the profile success lambda and read only inside finish. Rows get
            // server profiles only for entries added here by then.
            val userProfiles = ArrayList<UserProfile>()
            activity.userProfilePresenter.getUserProfiles(
                GetUserProfilesParams().also {
                    // Only P2P contact ids are requested. Contacts of other session types get no
                    // server profile and use the IM fallback.
                    filterRecentContacts.forEach { contact ->
                        if (contact.sessionType == SessionTypeEnum.P2P) {
                            it.targets.add(contact.contactId)
                        }
                    }
                }, {
                    it?.let { list -> userProfiles.addAll(list) }
                }, finish = {
                    callback.invoke(ShareToFriendListView.LoadDataResponse().apply {
                        // The cursor is set only when rows exist and is the last row's contact id.
                        // For example, contacts [a, b] give b.
                        if (filterRecentContacts.isNotEmpty()) {
                            lastId = filterRecentContacts.last().contactId
                        }
                        data = ArrayList(filterRecentContacts.map {
                            ShareToFriendListAdapter.ItemData().also { item ->
                                val matchedProfile = userProfiles.firstOrNull { profile ->
                                    profile.uid == it.contactId
                                }
                                if (matchedProfile != null) {
                                    item.userProfile = matchedProfile
                                } else {
                                    // No server profile: fall back to the IM user info
                                    item.userProfile = UserProfile().apply {
                                        info.avatar =
                                            UserInfoHelper.getAvatar(it.contactId, it.sessionType)
                                        info.nickname = UserInfoHelper.getUserTitleName(
                                            it.contactId, it.sessionType
                                        ).regexRN().toString()
                                    }
                                }
                                // The session id and type come from the contact, whether or not a
                                // server profile matched. The follower and following handlers set
                                // only the type.
                                item.sessionId = it.contactId
                                item.sessionTypeEnum = it.sessionType
                            }
                        })
                        isSuccess = true
                        emptyParams = EmptyView.Params.genEmpty().apply {
                            errorText = "还没有最近联系的人"
                            clickListener = {
                                activity.onPageChange(true)
                            }
                        }
                    })
                })

        } else {
            // The failure response sets no cursor or data, only the flag and empty-state params.
            callback.invoke(ShareToFriendListView.LoadDataResponse().apply {
                isSuccess = false
                emptyParams = EmptyView.Params.genEmpty().apply {
                    errorText = "还没有最近联系的人"
                    clickListener = {
                        activity.onPageChange(true)
                    }
                }
            })
        }
    }

}
