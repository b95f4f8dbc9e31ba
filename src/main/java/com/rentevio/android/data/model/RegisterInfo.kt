/*
 * Holds the profile values collected during registration and is Serializable so it can be passed
 * whole. Background colors are kept as a dash-joined string of integers in background_color;
 * backgroundColor converts that string to and from a list, and the start and end color properties
 * are read from that list. default() fills in a birthday from TimeUtils.get18ageTime(), and a
 * random avatar, background color and banner from the app config. toString renders the object as
 * JSON through Gson.
 */
package com.rentevio.android.data.model

import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.extensions.colorInt
import com.rentevio.android.ui.extensions.colorString
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.TimeUtils
import java.io.Serializable
import java.util.ArrayList
import java.util.Random

class RegisterInfo : Serializable {

    var gender: Int = 0

    var birthday: Long = 0L

    var sexualOrientation: Int = 0

    var background_color: String = ""
        get() {
            if (field == null) field = ""
            return field
        }

    var backgroundColor: ArrayList<Int>
        get() {
            // Builds a new list on every read, so changing the returned list leaves the stored
            // string as it was; assign a new list instead. For example "12-34" yields [12, 34];
            // empty pieces are skipped and pieces that fail toInt are dropped by runCatching.
            return arrayListOf<Int>().apply {
                background_color.split("-").forEach {
                    runCatching {
                        if (it.isNotEmpty()) {
                            add(it.toInt())
                        }
                    }
                }
            }
        }
        set(value) {
            // Joins the values with dashes, so [12, 34] becomes "12-34" and an empty list stores
            // an empty string.
            var str = ""
            for (i in value) {
                if (str.isNotEmpty()) {
                    str += "-"
                }
                str += i
            }
            background_color = str
        }

    val startColor: Int get() = if (backgroundColor.isNotEmpty()) backgroundColor[0] else 0

    val startColorStr: String get() = startColor.colorString

    val startColorInt: Int get() = startColor.colorInt

    /**
     * Falls back to startColor when fewer than two colors are stored, so [12] gives 12 for both
     * and no colors give 0.
     */
    val endColor: Int get() = if (backgroundColor.isNotEmpty() && backgroundColor.size > 1) backgroundColor[1] else startColor

    val endColorStr: String get() = endColor.colorString

    val endColorInt: Int get() = endColor.colorInt

    var nickname: String = ""

    var avatar: String = ""

    var banner: String = ""

    var loginType = ""

    var openId = ""

    var unionId = ""

    var accessToken: String = ""

    override fun toString(): String {
        return GsonUtils.instance.toJson(this)
    }

    companion object {
        fun default(): RegisterInfo {
            val appConfig = DbHelper.getAppConfig()
            val registerInfo = RegisterInfo().apply {
                birthday = TimeUtils.get18ageTime()
            }

            //set default Passport Avatar
            val items = ArrayList<String>()
            // Pools the avatars from every category; a category whose avatars list is null adds
            // nothing.
            for (item in appConfig.defaultPassportAvatarCategories) {
                items.addAll(item.avatars ?: arrayListOf())
            }
            if (items.isNotEmpty()) {
                registerInfo.avatar = items[Random().nextInt(items.size)]
            }
            //set default Passport Background Color
            val defaultPassportBackgroundColors = appConfig.defaultPassportBackgroundColors?: arrayListOf()
            if (defaultPassportBackgroundColors.isNotEmpty()) {
                // Assigning here goes through the backgroundColor setter, so the chosen list is
                // stored as its dash-joined string.
                registerInfo.backgroundColor = defaultPassportBackgroundColors[Random().nextInt(defaultPassportBackgroundColors.size)]
            }
            //set default Passport Banner
            val defaultPassportBanners = appConfig.defaultPassportBanners ?: arrayListOf()
            if (defaultPassportBanners.isNotEmpty()) {
                registerInfo.banner = defaultPassportBanners[Random().nextInt(defaultPassportBanners.size)]
            }
            return registerInfo
        }
    }
}
