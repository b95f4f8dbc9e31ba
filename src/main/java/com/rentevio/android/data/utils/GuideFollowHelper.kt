/*
 * Counts distinct feed ids seen per user id and per tag id, and posts an EventBus event once a
 * key's set reaches its limit, unless that key has already been marked as guided. The shared
 * singleton keeps two maps for each kind of key: one holds the collected feed id sets, the other
 * the guided flags. The check calls fill the first map, the set calls fill the second, and the
 * clear calls drop entries.
 */
package com.rentevio.android.data.utils

import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

class GuideFollowHelper private constructor() {

    companion object {
        /** Callers reach the instance both as instance and as getInstance(). */
        @JvmName("instanceOf")
        fun getInstance() = instance

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GuideFollowHelper() }
    }

    private val userProfileFeedIds = HashMap<String, HashSet<String>>()
    private val userProfiles = HashMap<String, Boolean>()

    private val tagFeedIds = HashMap<String, HashSet<String>>()
    private val tags = HashMap<String, Boolean>()

    fun clear() {
        userProfileFeedIds.clear()
        userProfiles.clear()
        tagFeedIds.clear()
        tags.clear()
    }

    @Synchronized
    fun checkUserProfile(uid: String, feedId: String) {
        if (uid.isEmpty() || feedId.isEmpty()) return
        val find = userProfiles[uid]
        find?.let {
            if (it) return
        }

        userProfileFeedIds[uid]?.let {
            it.add(feedId)
            // The set grows only with distinct ids, so the tenth distinct feed id posts the event.
            // Every later call for that uid posts it again until setGuideUserProfile marks the uid
            // or its set is removed. A repeated feed id leaves the size unchanged.
            if (it.size >= 10) {
                EventBus.getDefault().post(EventModel(EventCode.GuideFollowUserProfile, uid))
            }
        } ?: run {
            userProfileFeedIds[uid] = hashSetOf(feedId)
        }
    }

    fun clearUserProfileFeedIds(uid: String) {
        userProfileFeedIds.remove(uid)
    }

    fun setGuideUserProfile(uid: String) {
        userProfiles[uid] = true
    }

    @Synchronized
    fun checkTag(tadId: String, feedId: String) {
        if (tadId.isEmpty() || feedId.isEmpty()) return
        val find = tags[tadId]
        find?.let {
            if (it) return
        }

        tagFeedIds[tadId]?.let {
            it.add(feedId)
            // This follows the same rule as checkUserProfile, with a limit of 20 distinct feed ids
            // per tag.
            if (it.size >= 20) {
                EventBus.getDefault().post(EventModel(EventCode.GuideFollowIsland, tadId))
            }
        } ?: run {
            tagFeedIds[tadId] = hashSetOf(feedId)
        }
    }

    fun clearTagFeedIds(tagId: String) {
        tagFeedIds.remove(tagId)
    }

    fun setGuideTag(tadId: String) {
        tags[tadId] = true
    }

}
