/*
 * Shows a paged list of users who reacted to a comment, fetched from one of two presenters chosen
 * by the isIslandTv extra. Each page is mapped into CommentLikeUser items and passed to
 * loadDataSuccess, which decides whether to replace or append adapter data and whether more pages
 * exist. The island path pages by offset, the other by lastId, but lastId also drives the
 * replace-or-append choice for both. isLoading blocks overlapping requests until loadDataFinish
 * clears it, and scroll-to-bottom triggers the next page until isNoMore is set.
 */
package com.rentevio.android.ui.activity.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.CommentLikeUser
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.adapter.feed.CommentLikeUserAdapter
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.IVideosGetAttitudesPresenter
import com.rentevio.android.ui.mvp.LikeUsersPresenter
import com.rentevio.android.ui.view.recyclerview.BottomItemDecoration
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ViewUtils

class CommentLikeUserActivity : BaseActivity() {

    private lateinit var commentLikeUserAdapter: CommentLikeUserAdapter
    /**
     * Set on request start and cleared only in loadDataFinish, so repeated bottom-scroll events
     * cannot start a second request.
     */
    private var isLoading = false
    private var isNoMore = false
    /**
     * Running item count used as the paging position on the island path; it grows by the raw page
     * size, excluding any appended end marker.
     */
    private var offset = 0
    /**
     * A page shorter than this marks the end of the list; the requests themselves pass a literal
     * 20.
     */
    private val pageCount = 20
    private val likeUsersPresenter = LikeUsersPresenter()
    private val iVideosGetAttitudesPresenter = IVideosGetAttitudesPresenter()
    /**
     * Empty means no page has loaded yet, so the next success replaces the adapter data instead of
     * appending.
     */
    private var lastId = ""

    companion object {
        private const val KEY_COMMENT_ID = "commentId"
        private const val KEY_IS_ISLAND_TV = "isIslandTv"

        fun newInstance(
            context: Context, commentId: String
        , isIslandTv:Boolean=false
        ) {
            // The transition override is only applied when the caller is an Activity, since other
            // contexts have no window animation to replace.
            context.startActivity(
                Intent(context, CommentLikeUserActivity::class.java)
                    .putExtra(KEY_COMMENT_ID, commentId)
                    .putExtra(KEY_IS_ISLAND_TV, isIslandTv)
            )
            if (context is Activity) {
                context.overridePendingTransition(R.anim.fade_in, 0)
            }
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_comment_like_user
    }

    private fun getCommentId(): String {
        // Falls back to an empty id when the extra is absent.
        return intent.getStringExtra(KEY_COMMENT_ID) ?: ""
    }

    private fun isIslandTv(): Boolean {
        return intent.getBooleanExtra(KEY_IS_ISLAND_TV, false)
    }

    /**
     * Must run before initViewData, because getLikeFeedPassportList reads the lateinit adapter
     * that is created here.
     */
    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.back)?.setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(BottomItemDecoration(20f))

            commentLikeUserAdapter = CommentLikeUserAdapter()
            commentLikeUserAdapter.onClickListener = object : CommentLikeUserAdapter.OnClickListener {
                override fun onSelect(commentLikeUser: CommentLikeUser) {
                    UserActivity.newInstance(this@CommentLikeUserActivity, UserActivity.Params().apply {
                        userProfile = UserProfile().apply {
                            uid = commentLikeUser.passportId ?: ""
                        }
                        from = "回应表态列表"
                    })
                }
            }

            adapter = commentLikeUserAdapter

            ViewUtils.recyclerViewScrolltoBottomOnListener(this) {
                if (!isNoMore) {
                    getLikeFeedPassportList()
                }
            }
        }
    }

    override fun initViewData() {
        likeUsersPresenter.attachView(this)
        iVideosGetAttitudesPresenter.attachView(this)
        getLikeFeedPassportList()
    }

    /**
     * Early return drops calls made while a request is in flight rather than queueing them.
     */
    private fun getLikeFeedPassportList() {
        if (isLoading) return

        isLoading = true
        // The full-screen loading view appears only for the first load; later pages load behind
        // the existing list.
        if (commentLikeUserAdapter.itemCount == 0) {
            findViewById<LinearLayout?>(R.id.layout_loading)?.visibility = View.VISIBLE
        }

        if (isIslandTv()) {
            // Island path: id, name and avatar map straight across, and the item id also serves as
            // the profile uid.
            iVideosGetAttitudesPresenter.getAttitudes(
                getCommentId(),
                "d",
                20,
                offset,
                {
                    var list:ArrayList<CommentLikeUser> = ArrayList()
                    it?.forEach { item ->
                        var commentLikeUser = CommentLikeUser()

                        commentLikeUser.myId=item.id
                        commentLikeUser.passportId = item.id
                        commentLikeUser.nickname = item.name
                        commentLikeUser.avatar = item.avatar
                        list.add(commentLikeUser);
                    }
                    loadDataSuccess(list)
                },
                loadDataError,
                loadDataFinish
            )
        }else{
            // Comment path: pages by lastId, and the profile uid comes from item.uid rather than
            // the item id.
            likeUsersPresenter.likeUsers(
                getCommentId(),
                "comment",
                lastId,
                20,
                {
                    var list:ArrayList<CommentLikeUser> = ArrayList()
                    it?.forEach { item ->
                        var commentLikeUser = CommentLikeUser()

                        commentLikeUser.myId=item.id
                        commentLikeUser.passportId = item.uid
                        commentLikeUser.nickname = item.info.nickname
                        commentLikeUser.avatar = item.info.avatarBePng
                        list.add(commentLikeUser);
                    }
                    loadDataSuccess(list)
                },
                loadDataError,
                loadDataFinish
            )
        }
    }

    /**
     * Example: a first page of 20 sets the data, lastId becomes the 20th item's myId and offset
     * becomes 20; a next page of 7 sets isNoMore, appends an item with myId "end" (8 items added),
     * lastId becomes "end" and offset becomes 27.
     */
    private val loadDataSuccess: (ArrayList<CommentLikeUser>?) -> Unit = {
        val list = it ?: ArrayList<CommentLikeUser>()

        val size = list.size
        isNoMore = size < pageCount
        if (isNoMore) {
            list.add(CommentLikeUser().apply {
                myId = "end"
            })
        }

        val isRefresh = lastId.isNullOrEmpty()
        if (isRefresh) {
            commentLikeUserAdapter.setData(list)
        } else {
            commentLikeUserAdapter.addData(list)
        }

        if (list.isNotEmpty()) {
            // Taken after the end marker is added, so once the list ends lastId holds "end".
            lastId = list.last().myId
        }

        offset += size

        if (commentLikeUserAdapter.itemCount == 0) {
            // Evaluated after the new data is applied, so the empty notice reflects the adapter's
            // final contents.
            findViewById<LinearLayout?>(R.id.errorStatusLayout)?.visibility = View.VISIBLE
            findViewById<View?>(R.id.errorStatusIcon)?.isSelected = true
            findViewById<View?>(R.id.errorStatusIcon)?.visibility = View.GONE
            findViewById<TextView?>(R.id.errorStatusText)?.text = "还没有收到表态"
        } else {
            findViewById<LinearLayout?>(R.id.errorStatusLayout)?.visibility = View.GONE
        }
    }

    /**
     * Only changes the screen when nothing is shown yet; with items already listed a failed page
     * leaves the list as is, and isNoMore stays false so scrolling retries.
     */
    private val loadDataError: (Throwable) -> Unit = {
        if (commentLikeUserAdapter.itemCount == 0) {
            // Network failures show the icon with the network-error text; any other failure shows
            // the same empty notice as a list with no reactions.
            if (it.isNetworkError()) {
                findViewById<LinearLayout?>(R.id.errorStatusLayout)?.visibility = View.VISIBLE
                findViewById<View?>(R.id.errorStatusIcon)?.isSelected = false
                findViewById<View?>(R.id.errorStatusIcon)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.errorStatusText)?.text = ResourceUtils.getString(R.string.feedEmptyNetworkError)
            } else {
                findViewById<LinearLayout?>(R.id.errorStatusLayout)?.visibility = View.VISIBLE
                findViewById<View?>(R.id.errorStatusIcon)?.isSelected = true
                findViewById<View?>(R.id.errorStatusIcon)?.visibility = View.GONE
                findViewById<TextView?>(R.id.errorStatusText)?.text = "还没有收到表态"
            }
        }
    }

    /**
     * Passed as the completion callback to both presenters; clearing isLoading here is what lets
     * the next scroll request another page.
     */
    private val loadDataFinish: () -> Unit = {
        findViewById<LinearLayout?>(R.id.layout_loading)?.visibility = View.GONE

        isLoading = false
    }

    override fun onDestroy() {
        // Both presenters are detached before super.onDestroy so their callbacks stop touching
        // this activity's views.
        likeUsersPresenter.detachView()
        iVideosGetAttitudesPresenter.detachView()
        super.onDestroy()
    }
}
