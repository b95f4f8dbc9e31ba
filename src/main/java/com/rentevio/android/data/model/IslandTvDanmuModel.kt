/*
 * Holds one danmu entry for a video, along with its nested replies, and converts it into the app's
 * Comment model. getGen2Comment copies ids, counts, content and like state into a new Comment. It
 * also builds UserProfile objects for the creator and for the replied-to user. It recurses through
 * replies via the gen2Comment property, so one call converts the whole reply tree.
 */
package com.rentevio.android.data.model

import com.rentevio.android.http.response.model.AtUser
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.UserProfile
import java.io.Serializable

data class IslandTvDanmuModel(
        var content:String = "",
        var delete_at:Long = 0,
        var created_at:Long = 0,
        var creator:Creator = Creator(),
        var group_id:String = "",
        var id:String = "",
        var like_count:Int = 0,
        var parent_id:String = "",
        var play_time:Int = 0,
        var replies:ArrayList<IslandTvDanmuModel> = ArrayList(),
        var reply_count:Int = 0,
        var attitude:Int = 0,
        var reply_to:Reply_to = Reply_to(),
        var video_id:String = "",
        var at_users: ArrayList<AtUser> = ArrayList()
) : Serializable {

    /**
     * getGen2Comment never reads noMoreData, so it is not carried into the Comment.
     */
    var noMoreData = false

    /** Property form of getGen2Comment(), for callers that read it as a property. */
    val gen2Comment: Comment
        @JvmName("gen2CommentValue") get() = getGen2Comment()

    fun getGen2Comment(): Comment {
        val comment = Comment()
        comment.id = id
        comment.group_comment_count = reply_count
        val commentList = ArrayList<Comment>()
        replies.forEach {
            // Each reply is converted recursively, so the result nests as deeply as replies does.
            commentList.add(it.gen2Comment)
        }
        comment.datas = commentList
        comment.type_id = video_id
        comment.type = "tv"
        // An all-zero id means "none"
        comment.group_id = group_id.replace("000000000000000000000000", "")
        comment.parent_id = parent_id.replace("000000000000000000000000", "")
        val user = UserProfile()
        user.uid = creator.id
        user.info.nickname = creator.name
        user.info.avatar = creator.avatar
        // Join the color components with "-"
        creator.background_color?.forEach { i ->
            if (user.info.background_color.isNullOrEmpty()){
                user.info.background_color += "$i"
            }else{
                user.info.background_color += "-"
                user.info.background_color += "$i"
            }
        }
        comment.user = user


        val replyUser = UserProfile()
        replyUser.uid = reply_to.id
        replyUser.info.nickname = reply_to.name
        comment.reply_user = replyUser

        comment.content.text = content
        comment.like_count = like_count
        // Only an attitude of 1 counts as liked; any other value yields false.
        comment.liked = attitude == 1
        // Any nonzero delete_at sets status to 1, and zero gives 0.
        comment.status = if (delete_at != 0L) 1 else 0
        comment.create_time = created_at
        comment.at_users = at_users
        return comment
    }

}
