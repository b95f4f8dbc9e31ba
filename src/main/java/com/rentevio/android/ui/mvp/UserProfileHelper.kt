/*
 * Keeps an in-memory map of UserProfile by uid behind a lazily created singleton. Only
 * addByPassport fills the map, and network results are never stored in it. A cache hit in getByUid
 * answers once and returns. A miss reports the database copy and then the network result, so the
 * callback can run twice.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.response.model.UserProfile

class UserProfileHelper private constructor() {

    private val userProfiles = hashMapOf<String, UserProfile>()

    fun clear() {
        userProfiles.clear()
    }

    fun getByUid(uid: String, callback: (String, UserProfile?) -> Unit) {
        userProfiles[uid]?.run {
            callback.invoke(uid, this)
            return
        }

        // No null check here, so the callback may receive null before the network answer arrives.
        DbUtils.getInstance().getUserProfileByUid(uid).run {
            callback.invoke(uid, this)
        }

        UserProfilePresenter().getUserProfile(uid, {
            // Only a non-null profile from the network reaches the callback.
            it?.run {
                callback.invoke(uid, it)
            }
        })
    }

    fun addByPassport(userProfile: UserProfile?) {
        userProfile?.run {
            // Profiles with a null or empty uid are skipped.
            if (!uid.isNullOrEmpty()) {
                userProfiles[uid!!] = userProfile
            }
        }
    }

    fun refreshUserProfileFollow(uid: String, follow: Boolean) {
        userProfiles[uid]?.run {
            // Only profiles already in the map are updated, with 1 for follow and 0 otherwise.
            visitor.relation = (if (follow) 1 else 0)
        }
    }

    companion object {
        val instance: UserProfileHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserProfileHelper() }
    }
}
