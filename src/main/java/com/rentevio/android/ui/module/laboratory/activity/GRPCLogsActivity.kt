/*
 * Lab screen that lists stored gRPC logs in a GeneralListView. initViewBindClick sets up the list,
 * attaches the lazily created adapter, installs a DataProvider and starts the first refresh. A
 * refresh reads all logs from DbUtils in a coroutine, then hands them to the adapter and reports
 * the result on the main thread. Load-more always reports no data, so there is no paging, and
 * onDestroy tears the list view down before the activity.
 */
package com.rentevio.android.ui.module.laboratory.activity

import android.content.Context
import android.content.Intent
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.laboratory.adapter.GRPCLogsAdapter
import com.rentevio.android.data.db.DbUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GRPCLogsActivity : BaseActivity() {

    companion object {

        /**
         * Starts the screen with no extras; the screen needs no input.
         */
        fun newInstance(context: Context) {
            val intent = Intent(context, GRPCLogsActivity::class.java)
            context.startActivity(intent)
        }

    }

    private val listAdapter: GRPCLogsAdapter by lazy {
        GRPCLogsAdapter(layoutHelper = LinearLayoutHelper())
    }

    override fun layoutContentResID() = R.layout.activity_grpc_logs

    override fun initViewBindClick() {
        findViewById<GeneralListView>(R.id.view_grpc_logs)?.apply {
            onCreate()
            // Keeps up to 30 recycled views of the log item type in the pool.
            setMaxRecycledViews(R.id.view_grpc_logs_item, 30)
            setListAdapter(this@GRPCLogsActivity.listAdapter)
            dataProvider = object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                    when (isRefresh) {
                        // 刷新数据
                        true -> {
                            // GlobalScope.launch without a dispatcher runs the database read on
                            // Dispatchers.Default. addJob receives the Job, so BaseActivity can
                            // track it.
                            addJob(GlobalScope.launch {
                                val list = DbUtils.getInstance().getGRPCLogs()
                                // The adapter and the list callback touch views, so they run only
                                // after switching back to the main thread.
                                withContext(Dispatchers.Main) {
                                    this@GRPCLogsActivity.listAdapter.setData(list)
                                    callback(GeneralListView.LoadDataResponse().apply {
                                        success = true
                                        // A null or empty result shows the empty view, whose click
                                        // calls refresh and repeats this load.
                                        dataEmpty = list.isNullOrEmpty()
                                        emptyParams = EmptyView.Params.genEmpty().apply {
                                            clickListener = {
                                                this@GRPCLogsActivity.findViewById<GeneralListView>(R.id.view_grpc_logs)?.refresh()
                                            }
                                        }
                                    })
                                }
                            })
                        }

                        // 加载更多
                        else ->
                            callback(GeneralListView.LoadDataResponse().apply {
                                success = true
                                // Load-more always succeeds with empty data, so the list stops
                                // paging after the single refresh that loaded every log.
                                dataEmpty = true
                                emptyParams = EmptyView.Params.genEmpty().apply {
                                    clickListener = {
                                        this@GRPCLogsActivity.findViewById<GeneralListView>(R.id.view_grpc_logs)?.refresh()
                                    }
                                }
                            })
                    }
                }
            }
            // Triggers the first load as soon as the provider is installed.
            refresh()
        }
    }

    override fun initViewData() {
    }

    override fun onDestroy() {
        // The list view is destroyed before super.onDestroy, while findViewById can still reach
        // it.
        findViewById<GeneralListView>(R.id.view_grpc_logs)?.onDestroy()
        super.onDestroy()
    }

}
