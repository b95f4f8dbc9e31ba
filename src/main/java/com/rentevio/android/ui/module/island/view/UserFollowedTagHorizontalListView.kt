/*
 * Shows a user's followed tags as a horizontal strip. showData turns a tag list into adapter
 * items, keeping at most five tags followed by a trailing "more" item, and hands them to the
 * lazily created adapter. The constructor inflates the layout, gives the recycler view a
 * horizontal LinearLayoutManager and the adapter, and installs a touch listener. While a finger is
 * down or moving on the list, that listener stops the nearest enclosing ViewPager4App from
 * scrolling, so horizontal drags reach the list instead of flipping pages.
 */
package com.rentevio.android.ui.module.island.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.module.island.view.internal.usertagsview.UserFollowedTagHorizontalAdapter
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.ui.view.widget.ViewPager4App

class UserFollowedTagHorizontalListView(context: Context, attrs: AttributeSet? = null) :
    BaseView(context, attrs) {

    /**
     * Created on first access, which happens in init when the recycler view is wired up.
     */
    private val listAdapter by lazy {
        UserFollowedTagHorizontalAdapter()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_followed_tag_horizontal_list, this, true)

        findViewById<RecyclerView4App>(R.id.recycler_view)?.run {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = listAdapter
        }

        // 触摸列表时禁止外层 ViewPager 滑动

        findViewById<RecyclerView4App>(R.id.recycler_view)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (v == null) {
                    return false
                }

                if (event == null) {
                    return false
                }

                if (v == findViewById<RecyclerView4App>(R.id.recycler_view)) {
                    val viewPager = getViewPager4App(v)

                    // DOWN and MOVE lock the pager, while UP, CANCEL and any other action unlock
                    // it. Returning false below leaves the event to the recycler view's own
                    // scrolling.
                    if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                        viewPager?.setScrollable(false)
                    } else {
                        viewPager?.setScrollable(true)
                    }
                }
                return false
            }
        })
    }

    /**
     * Walks up the parent chain, starting with the view itself, and returns the first
     * ViewPager4App it finds, or null when it reaches the root without one.
     */
    private fun getViewPager4App(view: View?): ViewPager4App? {
        view ?: return null
        return (view as? ViewPager4App) ?: getViewPager4App(view.parent as? View)
    }

    /**
     * 显示数据
     */
    fun showData(tags: ArrayList<Tag>?, isScrollToFirst: Boolean = false) {
        val tagsTemp = tags
            ?: arrayListOf()

        val list = arrayListOf<UserFollowedTagHorizontalAdapter.TagItem>()

        for (item in tagsTemp) {
            list.add(UserFollowedTagHorizontalAdapter.TagItem().apply {
                type = "tag"
                tag = item
            })

            // This is checked after each add, so with seven tags the list holds five tag items and
            // then one "more" item, six entries in all. With exactly five tags the "more" item is
            // added as well.
            if (list.size >= 5) {
                list.add(UserFollowedTagHorizontalAdapter.TagItem().apply {
                    type = "more"
                })
                break
            }
        }

        listAdapter.setData(list)

        // Scrolls only when the caller asks and there is something to show. A null or empty tags
        // argument gives an empty list and no scroll.
        if (isScrollToFirst && list.isNotEmpty()) {
            findViewById<RecyclerView4App>(R.id.recycler_view)?.scrollToPosition(0)
        }
    }
}
