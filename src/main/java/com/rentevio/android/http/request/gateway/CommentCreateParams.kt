package com.rentevio.android.http.request.gateway

import com.rentevio.android.http.response.model.AtUser
import java.io.Serializable

/**
 *describe：创建评论实体类
 */
class CommentCreateParams : Serializable{
    var type_id : String = "" //	type_id	string	必填	类型ID
    /**
     * type_id is read together with this type value.
     */
    var type  :  String = "" // type	string	必填	类型 feed can_study discuss
    /**
     * Required only when type is discuss; otherwise left empty.
     */
    var group_id : String = "" //group_id	string	可必填	社群ID,type=discuss时必填
    /**
     * Left empty for a top-level comment; set only when replying.
     */
    var parent_id : String = "" // parent_id	string	可必填	父评论ID,回复评论时必填
    var text : String = "" //	text	string	必填	评论内容
    /**
     * Typed as a list of AtUser objects although the note describes a JSON list of uid strings.
     */
    var at_users : ArrayList<AtUser> = arrayListOf() //at_users	string	可选	@用户列表 JSON 格式:['uid','uid2']
    /**
     * The note says it applies only when type is be_study, which is not among the types listed for
     * the type field above.
     */
    var is_publish_feed :Boolean = false //is_publish_feed	boolean	可选	是否发布到动态，只有type=be_study时生效
}
