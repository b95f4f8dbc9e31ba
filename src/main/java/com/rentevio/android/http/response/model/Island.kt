/*
 * Island is a record of a single island as sent by the server. Gson reads it from JSON using the
 * key named on each field, and `logo` is stored as `avatar`. It is Serializable, so it can be
 * stored or passed as a whole object. The `backgroundColor` list yields start and end colours for
 * a gradient, with fallbacks when it is short or null. `getTag` copies a subset of the fields into
 * a `Tag`. `equals` and `hashCode` are written by hand over every constructor property, so they
 * must be kept in step whenever a field is added.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import com.rentevio.android.ui.extensions.colorString
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * When a JSON key is missing, the field therefore keeps its default here rather than being left
 * uninitialised.
 */
data class Island(
    @SerializedName("id")
    var id: String? = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("desc")
    var desc: String = "",

    @SerializedName("type")
    var type: String = "",

    @SerializedName("level")
    var level: Int = 0,

    @SerializedName("category")
    var category: String = "",

    @SerializedName("banner")
    var banner: String = "",

    @SerializedName("backgroundColor")
    var backgroundColor: ArrayList<Int>? = arrayListOf(),

    @SerializedName("backgroundImage")
    var backgroundImage: String = "",

    @SerializedName("energy")
    var energy: Int = 0,

    @SerializedName("intro")
    var intro: String? = null,

    @SerializedName("status")
    var status: Int = 0,

    @SerializedName("createTime")
    var createTime: Long = 0,

    @SerializedName("updateTime")
    var updateTime: Long = 0,

    @SerializedName("creator")
    var creator: String = "",

    @SerializedName("leaders")
    var leaders: ArrayList<String> = arrayListOf(),

    @SerializedName("leaderCount")
    var leaderCount: Long = 0,

    @SerializedName("admins")
    var admins: ArrayList<String> = arrayListOf(),

    @SerializedName("adminCount")
    var adminCount: Long = 0,

    @SerializedName("passports")
    var passports: ArrayList<String> = arrayListOf(),

    @SerializedName("passportCount")
    var passportCount: Long = 0,

    @SerializedName("feeds")
    var feeds: ArrayList<String> = arrayListOf(),

    @SerializedName("feedCount")
    var feedCount: Long = 0,

    @SerializedName("feedLikeCount")
    var feedLikeCount: Int = 0,

    @SerializedName("feedUnlikeCount")
    var feedUnlikeCount: Int = 0,

    @SerializedName("topFeedId")
    var topFeedId: String = "",

    @SerializedName("logo")
    var avatar: String = "",

    @SerializedName("visitor")
    var visitor: IslandVisitor = IslandVisitor(),

    @SerializedName("customSendFeedText")
    var customSendFeedText: String? = "",

    @SerializedName("priority")
    var priority: Int = 0,

    @SerializedName("rankDate")
    var rankDate: Long = 0,

    var selected: Boolean = false,
) : Serializable {

    // Returns the first entry of `backgroundColor`, or 0 when the list is null or empty. For
    // example, [A, B] gives A and [] gives 0.
    fun getStartColor(): Int {
        return backgroundColor?.let { list ->
            if (list.isNotEmpty()) {
                this.backgroundColor!![0]
            } else {
                0
            }
        } ?: 0
    }

    // Formats the start colour as a string through the `colorString` extension on Int, so the
    // result follows that extension's format and nullability.
    fun getStartColorStr(): String? {
        val startColor = getStartColor()
        return startColor.colorString()
    }


    // Returns the second entry when the list has at least two entries, and falls back to the start
    // colour otherwise. [A, B, C] gives B, and C is never used. [A] gives A, so the gradient is a
    // single solid colour. Both [] and null give 0, matching `getStartColor`.
    fun getEndColor(): Int {
        return backgroundColor?.let { list ->
            if (list.isNotEmpty() && list.size > 1) {
                backgroundColor!![1]
            } else {
                getStartColor()
            }
        } ?: getStartColor()
    }

    // String form of the end colour, made by the same `colorString` extension as
    // `getStartColorStr`.
    fun getEndColorStr(): String? {
        val endColor = getEndColor()
        return endColor.colorString()
    }

    /** Property form of getTag(), for callers that read it as a property. */
    val tag: Tag
        // The JVM getter of a property named `tag` would be `getTag()`, which clashes with the
        // function below. The JvmName renames the getter to avoid that clash. Each read builds a
        // new `Tag`.
        @JvmName("tagValue") get() = getTag()

    // Builds a new `Tag` on every call, so changing the returned object does not change this
    // island. A null `id` and a null `intro` become "". The colour is the start colour. `energy`
    // is filled from `feedLikeCount`, not from this class's `energy` field. `follow` and `block`
    // come from the visitor's `joined` and `shielded`.
    fun getTag(): Tag {
        return Tag().also {
            it.id = this.id ?: ""
            it.name = this.name
            it.color = this.getStartColor()
            it.intro = this.intro ?: ""
            it.topFeedId = this.topFeedId
            it.banner = this.banner
            it.energy = this.feedLikeCount
            it.level = this.level
            it.follow = this.visitor.joined
            it.block = this.visitor.shielded
        }
    }

    // Labels the output `IslandModel`. It leaves out `level`, `feedLikeCount`, `feedUnlikeCount`,
    // `customSendFeedText`, `priority` and `rankDate`, so two strings can match while the objects
    // differ.
    override fun toString(): String {
        return "IslandModel(id='$id', name='$name', desc='$desc', type='$type', category='$category', banner='$banner', backgroundColor=$backgroundColor, backgroundImage='$backgroundImage', energy=$energy, intro=$intro, status=$status, createTime=$createTime, updateTime=$updateTime, creator='$creator', leaders=$leaders, leaderCount=$leaderCount, admins=$admins, adminCount=$adminCount, passports=$passports, passportCount=$passportCount, feeds=$feeds, feedCount=$feedCount, topFeedId='$topFeedId', avatar='$avatar', visitor=$visitor, selected=$selected)"
    }

    // Compares all constructor properties, including `selected`. The same island with a different
    // selection state is therefore unequal. ArrayList fields compare by content and order, and
    // `visitor` relies on `IslandVisitor`'s own equals.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Island) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (desc != other.desc) return false
        if (type != other.type) return false
        if (level != other.level) return false
        if (category != other.category) return false
        if (banner != other.banner) return false
        if (backgroundColor != other.backgroundColor) return false
        if (backgroundImage != other.backgroundImage) return false
        if (energy != other.energy) return false
        if (intro != other.intro) return false
        if (status != other.status) return false
        if (createTime != other.createTime) return false
        if (updateTime != other.updateTime) return false
        if (creator != other.creator) return false
        if (leaders != other.leaders) return false
        if (leaderCount != other.leaderCount) return false
        if (admins != other.admins) return false
        if (adminCount != other.adminCount) return false
        if (passports != other.passports) return false
        if (passportCount != other.passportCount) return false
        if (feeds != other.feeds) return false
        if (feedCount != other.feedCount) return false
        if (feedLikeCount != other.feedLikeCount) return false
        if (feedUnlikeCount != other.feedUnlikeCount) return false
        if (topFeedId != other.topFeedId) return false
        if (avatar != other.avatar) return false
        if (visitor != other.visitor) return false
        if (customSendFeedText != other.customSendFeedText) return false
        if (priority != other.priority) return false
        if (rankDate != other.rankDate) return false
        if (selected != other.selected) return false

        return true
    }

    // Folds the same properties that `equals` compares, each step being 31 times the running value
    // plus the next hash, with null fields counting as 0. Equal islands therefore hash equally.
    // All properties are vars, so changing one while the island sits in a hashed set or map
    // changes its hash.
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + name.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + level
        result = 31 * result + category.hashCode()
        result = 31 * result + banner.hashCode()
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + backgroundImage.hashCode()
        result = 31 * result + energy
        result = 31 * result + (intro?.hashCode() ?: 0)
        result = 31 * result + status
        result = 31 * result + createTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + creator.hashCode()
        result = 31 * result + leaders.hashCode()
        result = 31 * result + leaderCount.hashCode()
        result = 31 * result + admins.hashCode()
        result = 31 * result + adminCount.hashCode()
        result = 31 * result + passports.hashCode()
        result = 31 * result + passportCount.hashCode()
        result = 31 * result + feeds.hashCode()
        result = 31 * result + feedCount.hashCode()
        result = 31 * result + feedLikeCount
        result = 31 * result + feedUnlikeCount
        result = 31 * result + topFeedId.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + visitor.hashCode()
        result = 31 * result + (customSendFeedText?.hashCode() ?: 0)
        result = 31 * result + priority
        result = 31 * result + rankDate.hashCode()
        // Boolean `selected` contributes 1 when true and 0 when false.
        result = 31 * result + if (selected) 1 else 0
        return result
    }


}
