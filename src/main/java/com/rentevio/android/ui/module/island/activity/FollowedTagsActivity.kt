/*
 * Shows the user's followed tags in a three-column grid inside a GeneralListView. The list's data
 * provider routes every load to getFollowedTags. That method asks UserTagsPresenter for tags only
 * on a refresh and answers load-more at once with an empty success, so the list is a single page.
 * Results fill the lazily built TagAdapter. Failures become an empty view whose tap triggers
 * another refresh.
 */
package com.rentevio.android.ui.module.island.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.island.view.internal.usertagsview.TagAdapter
import com.rentevio.android.ui.mvp.UserTagsPresenter
import com.rentevio.android.utils.ScreenUtils

class FollowedTagsActivity : BaseActivity() {

    private val userTagsPresenter: UserTagsPresenter = UserTagsPresenter()

    companion object {
        // Starts this screen from any context; the intent carries no extras.
        fun newInstance(context: Context) {
            val intent = Intent(context, FollowedTagsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_followed_tags
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click{
            this.finish()
        }
        // The list is set up, given the adapter and data provider, and refreshed right away, which
        // starts the first fetch.
        findViewById<GeneralListView>(R.id.view_followed_tags)?.let { listView ->
            listView.onCreate()
            listView.setMaxRecycledViews(R.id.view_island, 50)
            listView.setListAdapter(followedTagsAdapter)
            listView.setDataProvider(object : GeneralListView.DataProvider() {
                override fun loadData(
                    isRefresh: Boolean,
                    callback: (GeneralListView.LoadDataResponse) -> Unit
                ) {
                    getFollowedTags(isRefresh,callback)
                }
            })
            listView.refresh()
        }
    }



    override fun initViewData() {
        addPresenters(userTagsPresenter)
    }

    private fun getFollowedTags(isRefresh: Boolean,callback: (GeneralListView.LoadDataResponse) -> Unit) {
        // Load-more requests never reach the presenter: they report success with no data, which
        // ends paging after the first page.
        if (!isRefresh) {
            GeneralListView.LoadDataResponse().apply {
                setSuccess(true)
                setDataEmpty(true)
                setEndText("")
                callback(this)
            }
            return
        }
        val success: (ArrayList<Tag>?) -> Unit = { followedTags ->
            followedTags?.forEach{
                // Every returned tag is stamped with a fixed source label before display.
                it.from4GIO = "我标记的岛"
            }
            var isDataEmpty = false
            followedTags?.let { list->
                if (list.isEmpty()){
                    isDataEmpty = true
                }else{
                    // pad the grid so the last row has 3 cells
                    val offset = list.size%3
                    // Example: 7 tags give offset 1, so 2 blank Tags are appended to reach 9; a
                    // multiple of 3 gets none.
                    if (offset > 0){
                        (0 until (3-offset)).forEach{
                            list.add(Tag())
                        }
                    }
                }
            } ?: let {
                isDataEmpty = true
            }
            followedTagsAdapter.setData(followedTags)
            GeneralListView.LoadDataResponse().apply {
                setSuccess(true)
                setDataEmpty(isDataEmpty)
                setEndText("")
                callback(this)
            }
            Unit
        }
        // Failures report no data and pick the empty view by error kind: no network, then another
        // network error, else server error. A tap on any of them refreshes the same list.
        val failure: (Throwable) -> Unit = { it: Throwable ->
            //弄个错误数据返回
            GeneralListView.LoadDataResponse().apply {
                setSuccess(false)
                setDataEmpty(true)
                setEmptyParams(when {
                    it.isNoNetworkError() -> EmptyView.Params.genNoNetwork().apply {
                        clickListener = {
                            findViewById<GeneralListView>(R.id.view_followed_tags)?.refresh()
                        }
                    }
                    it.isNetworkError() -> EmptyView.Params.genSocketError().apply {
                        clickListener = {
                            findViewById<GeneralListView>(R.id.view_followed_tags)?.refresh()
                        }
                    }
                    else -> EmptyView.Params.genServerError().apply {
                        clickListener = {
                            findViewById<GeneralListView>(R.id.view_followed_tags)?.refresh()
                        }
                    }
                })
                callback(this)
            }
        }
        // Both lambdas end by invoking callback, which hands the result back to the
        // GeneralListView.
        userTagsPresenter.userTags(filter = "", success = success, error = failure)
    }

    /**
     * Built on first use, when initViewBindClick hands it to the list. GridLayoutHelper(3) matches
     * the padding to multiples of 3 in getFollowedTags, with 14 dp gaps in both directions.
     */
    private val followedTagsAdapter by lazy {
        TagAdapter(GridLayoutHelper(3).apply {
            setHGap(ScreenUtils.dpToPx(14f))
            setVGap(ScreenUtils.dpToPx(14f))
        })
    }
}
