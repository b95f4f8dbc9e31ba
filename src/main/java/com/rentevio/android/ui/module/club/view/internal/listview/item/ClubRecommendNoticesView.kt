/*
 * Shows a rounded card with a vertical list of recommended notices, drawn by
 * ClubRecommendNoticesAdapter, plus a button that opens the full notice list. The owner feeds data
 * through showData, which also hides the whole card when there is nothing to show.
 */
package com.rentevio.android.ui.module.club.view.internal.listview.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.club.activity.ClubNoticeListActivity

class ClubRecommendNoticesView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * This is assigned only when the inflated layout contains recycler_view_club_notices. showData
     * relies on that, so the layout must keep the RecyclerView.
     */
    private lateinit var clubRecommendNoticesAdapter: ClubRecommendNoticesAdapter

    init {
        // The layout is inflated with this view as its parent, so its children become this view's
        // children and findViewById works from here.
        LayoutInflater.from(context).inflate(R.layout.view_club_recommend_notices, this, true)
        // The whole card gets a radius of 8 from the radius extension.
        radius(8)

        findViewById<RecyclerView>(R.id.recycler_view_club_notices)?.run {
            layoutManager = LinearLayoutManager(context)
            clubRecommendNoticesAdapter = ClubRecommendNoticesAdapter()
            adapter = clubRecommendNoticesAdapter
        }
        // The notice list screen opens with default Params, so no filter comes from this card.
        findViewById<View>(R.id.btn_club_notice_list)?.run {
            click {
                it.context.let { ClubNoticeListActivity.newInstance(it, ClubNoticeListActivity.Params()) }
            }
        }
    }

    /**
     * The list is handed to the adapter first, and then visibility is set from its size. An empty
     * list hides the card entirely, and any non-empty list shows it again.
     */
    fun showData(data: ArrayList<ClubNotice>) {
        clubRecommendNoticesAdapter.setData(data)
        visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
    }

}
