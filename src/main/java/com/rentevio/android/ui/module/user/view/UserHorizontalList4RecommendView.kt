/*
 * A horizontal list with a leading find-friends entry followed by one card per recommended user.
 * The dataProvider setter forwards each new value to the lazily built adapter, and the adapter's
 * initializer copies the provider that is current at creation, so the adapter holds the latest
 * provider. refreshUserFollow edits the stored profile in place and redraws only the holder that
 * is currently attached at that position.
 */
package com.rentevio.android.ui.module.user.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.module.user.view.internal.UserHorizontal4RecommendAdapter
import com.rentevio.android.ui.view.widget.RecyclerView4App

class UserHorizontalList4RecommendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    var dataProvider: DataProvider? = null
        set(value) {
            field = value
            listAdapter.dataProvider = value
        }

    private val listAdapter: UserHorizontal4RecommendAdapter by lazy {
        UserHorizontal4RecommendAdapter().also {
            it.dataProvider = dataProvider
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_general_horizontal_list, this, true)
        findViewById<RecyclerView4App>(R.id.recycler_view_horizontal)?.let {
            it.layoutManager = LinearLayoutManager(context).also {
                it.orientation = LinearLayoutManager.HORIZONTAL
            }
            it.adapter = listAdapter
        }
    }

    // The "find friends" entry always comes first, followed by the recommended users
    fun setData(data: ArrayList<UserProfile>?, isScrollToFirst: Boolean = false) {
        val itemDataList = arrayListOf<UserHorizontal4RecommendAdapter.ItemData>()
        itemDataList.add(UserHorizontal4RecommendAdapter.ItemData().also {
            it.type = "findFriends"
        })
        data?.forEach { profile ->
            itemDataList.add(UserHorizontal4RecommendAdapter.ItemData().also {
                it.type = "userProfile"
                it.userProfile = profile
            })
        }
        listAdapter.setData(itemDataList)
        // The find-friends entry is always added, so the list is never empty and only the flag
        // decides whether to scroll.
        if (isScrollToFirst && itemDataList.isNotEmpty()) {
            findViewById<RecyclerView4App>(R.id.recycler_view_horizontal)?.scrollToPosition(0)
        }
    }

    fun refreshUserFollow(uid: String, follow: Boolean) {
        // For example, if uid matches the item at position 3 and follow is true, its relation
        // becomes 1 and the holder at 3 is refreshed if it is attached. Detached items show the
        // new relation when they are next bound.
        for (i in 0 until listAdapter.itemCount) {
            val item = listAdapter.getItem(i)
            if (item.userProfile?.uid == uid) {
                item.userProfile?.visitor?.relation = if (follow) 1 else 0
                findViewById<RecyclerView4App>(R.id.recycler_view_horizontal)?.run {
                    (findViewHolderForAdapterPosition(i) as? UserHorizontal4RecommendAdapter.ViewHolder)?.refreshPart()
                }
            }
        }
    }

    abstract class DataProvider {
        /**
         * Captured when the provider object is created, not when data is shown.
         */
        var timeMillis = System.currentTimeMillis()
        var from = ""
    }
}
