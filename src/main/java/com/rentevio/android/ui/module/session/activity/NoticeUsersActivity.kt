/*
 * Shows a paged list of users linked to one notification, loaded through NotificationPresenter
 * into a GeneralListView. The list view calls back into loadData, which keeps the uid of the last
 * loaded user as a paging cursor. A refresh replaces the adapter data and a later page is
 * appended, then the list is told about success, emptiness or which kind of error occurred. A
 * main-thread EventBus handler listens for follow-state changes and patches the matching rows in
 * place.
 */
package com.rentevio.android.ui.module.session.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.session.adapter.NoticeUsersAdapter
import com.rentevio.android.ui.mvp.NotificationPresenter
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoticeUsersActivity : BaseActivity() {

    private val notificationPresenter = NotificationPresenter()

    class Params : Serializable {
        var notificationId = ""
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * params is optional; when it is null, getIntentParams falls back to a default Params
         * whose notificationId is empty.
         */
        fun newInstance(context: Context, params: Params? = null) {
            context.startActivity(Intent(context, NoticeUsersActivity::class.java).putExtra(KEY_PARAMS, params))
        }
    }

    private val params: Params = Params()
    private fun getIntentParams(): Params {
        // Uses the extra only if it casts to Params; otherwise it returns the field default.
        return intent.getSerializableExtra(KEY_PARAMS) as? Params ?: params
    }

    private val listAdapter: NoticeUsersAdapter by lazy {
        NoticeUsersAdapter(LinearLayoutHelper()).apply {
            dataProvider = object : NoticeUsersAdapter.DataProvider() {
                override fun from(): String = "互动消息-用户列表"
            }
        }
    }

    override fun layoutContentResID(): Int = R.layout.activity_notice_users

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click { finish() }
        findViewById<GeneralListView>(R.id.view_notice_users)?.apply {
            onCreate()
            setMaxRecycledViews(R.id.view_notice_users_item, 100)
            setListAdapter(this@NoticeUsersActivity.listAdapter)
            dataProvider = object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                    this@NoticeUsersActivity.loadData(isRefresh, callback)
                }
            }
            refresh()
        }
    }

    override fun initViewData() {
        addPresenters(notificationPresenter)
    }

    private var lastId = ""
    private val pageCount = 20
    private fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
        // Clearing the cursor makes the request start again from the first page.
        if (isRefresh) {
            lastId = ""
        }
        notificationPresenter.notificationUsers(getIntentParams().notificationId, lastId, pageCount,
                success = { list ->
                    if (!list.isNullOrEmpty()) {
                        // The cursor becomes the uid of the last row, so a page of 20 ending in
                        // uid "u20" makes the next load pass "u20". An empty page leaves the
                        // cursor unchanged.
                        lastId = list.last().uid
                    }
                    if (isRefresh) {
                        // A refresh replaces the rows, while a load-more appends the page to the
                        // existing data.
                        listAdapter.setData(list)
                    } else {
                        listAdapter.addDataRangeChanged(list)
                    }
                    val response = GeneralListView.LoadDataResponse()
                    response.success = true
                    response.dataEmpty = list.isNullOrEmpty()
                    response.emptyParams = EmptyView.Params.genEmpty().apply {
                        // dataEmpty is set from this page alone, so an empty load-more page also
                        // reports empty.
                        errorText = "暂时没有用户列表"
                        clickListener = {
                            findViewById<GeneralListView>(R.id.view_notice_users)?.refresh()
                        }
                    }
                    callback(response)
                },
                error = { e ->
                    val response = GeneralListView.LoadDataResponse()
                    response.success = false
                    response.dataEmpty = true
                    response.emptyParams = when {
                        // The first matching branch wins, so the no-network check takes precedence
                        // over the broader network-error check.
                        e.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                        e.isNetworkError() -> EmptyView.Params.genSocketError()
                        else -> EmptyView.Params.genServerError()
                    }.apply {
                        // Retrying calls refresh, which restarts paging from the first page.
                        clickListener = {
                            findViewById<GeneralListView>(R.id.view_notice_users)?.refresh()
                        }
                    }
                    callback(response)
                }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        if (eventModel.eventCode == EventCode.PassportFollowRefresh) {
            // The payload holds the uid first and the follow flag second. A missing array gives
            // uid "" and isFollow false, and an element of the wrong type returns without any
            // change. For example, ["42", true] sets relation 1 on rows whose uid is "42".
            val objects: Array<*> = eventModel.getObject() ?: emptyArray<Any>()
            val uid = if (objects.isEmpty()) "" else objects[0] as? String ?: return
            val isFollow = if (objects.size > 1) objects[1] as? Boolean ?: return else false
            refreshUserFollow(uid, isFollow)
        }
    }

    /**
     * 刷新关注情况
     *
     * @param uid      uid
     * @param isFollow 是否关注
     */
    private fun refreshUserFollow(uid: String, isFollow: Boolean) {
        // There is no break, so every row with the matching uid is updated, not just the first.
        for (i in 0 until listAdapter.itemCount) {
            val item = listAdapter.getItem(i)
            if (item.uid == uid) {
                item.visitor.relation = if (isFollow) 1 else 0
                // Only rows that currently have a bound view holder are redrawn here. For other
                // rows, only the item's relation value changes.
                val viewHolder = findViewById<GeneralListView>(R.id.view_notice_users)?.findViewHolderForAdapterPosition(i)
                if (viewHolder is NoticeUsersAdapter.ViewHolder) {
                    viewHolder.refreshPart()
                }
            }
        }
    }

}
