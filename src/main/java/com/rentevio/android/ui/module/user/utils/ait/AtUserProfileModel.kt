/*
 * Keeps the mentions in one text as a map from user uid to AtBlock, so repeated mentions of a user
 * share one block with several segments. Offsets stay aligned only if every insertion and deletion
 * is passed to onInsertText or onDeleteText. Each of these shifts every block and drops blocks
 * left with no unbroken segment. getAtUsers turns each remaining unbroken segment into an AtUser
 * with its offsets.
 */
package com.rentevio.android.ui.module.user.utils.ait

import com.rentevio.android.http.response.model.AtUser
import com.rentevio.android.http.response.model.UserProfile

/**
 * 负责管理好所有被“@”的用户
 */
class AtUserProfileModel {
    private val aitBlocks: HashMap<String, AtBlock> = HashMap()

    fun clearAtUser() {
        aitBlocks.clear()
    }

    /**
     * 插入@内容
     *
     * @param userProfile
     * @param start
     */
    fun addAtMember(userProfile: UserProfile, start: Int) {
        val UserProfileId = userProfile.uid
        //添加一个block
        var block: AtBlock? = aitBlocks[UserProfileId]
        // A repeat mention reuses the existing block, so its text keeps the nickname from the
        // first profile and only a new segment is added.
        if (block == null) {
            block = AtBlock()
            block.userProfile = userProfile
            aitBlocks[UserProfileId] = block
        }
        //添加一个@内容占位符
        block.addSegment(start)
    }

    /**
     * 获取所有被@的人
     *
     * @return
     */
    fun getAtUsers(): ArrayList<AtUser> {
        val list: ArrayList<AtUser> = ArrayList()
        // Output order follows HashMap key iteration, not text position. A user mentioned twice
        // yields two AtUser entries.
        for (s: String in aitBlocks.keys) {
            val block = aitBlocks[s] ?: continue
            if (!block.valid()) {
                continue
            }
            for (segment in block.segments) {
                if (segment.broken) {
                    continue
                }
                val at = AtUser()
                at.uid = block.userProfile.uid
                at.userProfile = block.userProfile
                at.text = block.text
                at.start = segment.start
                at.end = segment.end
                list.add(at)
            }
        }
        return list
    }


    fun getAitBlock(account: String?): AtBlock? {
        // The cast lets a nullable account be used as the lookup key.
        return (aitBlocks as Map<String?, AtBlock>)[account]
    }

    fun findAitSegmentByEndPos(start: Int): AtBlock.AitSegment? {
        for (s: String in aitBlocks.keys) {
            val block = aitBlocks[s] ?: continue
            val segment = block.findLastSegmentByEnd(start)
            if (segment != null) {
                return segment
            }
        }
        return null
    }

    fun onInsertText(start: Int, changeText: String?) {
        val i = aitBlocks.keys.iterator()
        while (i.hasNext()) {
            val s: String = i.next()
            val aitBlock = aitBlocks[s] ?: continue
            aitBlock.moveRight(start, changeText)
            // Blocks are pruned even when changeText is null and moveRight changed nothing.
            // Removing through the key iterator drops the whole map entry.
            if (!aitBlock.valid()) {
                i.remove()
            }
        }
    }

    fun onDeleteText(start: Int, length: Int) {
        val i = aitBlocks.keys.iterator()
        while (i.hasNext()) {
            val s: String = i.next()
            val aitBlock = aitBlocks[s] ?: continue
            aitBlock.moveLeft(start, length)
            if (!aitBlock.valid()) {
                i.remove()
            }
        }
    }
}
