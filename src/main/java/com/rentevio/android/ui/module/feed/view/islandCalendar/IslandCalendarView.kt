/*
 * Shows the island-calendar list as a rounded card. init inflates the layout and connects a
 * vertical RecyclerView to an IslandCalendarListAdapter; showData later pushes rows into that
 * adapter and switches the card's visibility.
 */
package com.rentevio.android.ui.module.feed.view.islandCalendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.feed.view.islandCalendar.internal.IslandCalendarListAdapter

class IslandCalendarView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    private lateinit var islandCalendarAdapter: IslandCalendarListAdapter

    init {
        LayoutInflater.from(context).inflate(com.rentevio.android.R.layout.view_island_calendar, this, true)

        radius(8)

        // The card starts hidden, so it takes no space until showData receives rows.
        visibility = View.GONE

        this.findViewById<RecyclerView>(R.id.recycler_view_island_calendar)?.let {

            it.layoutManager = LinearLayoutManager(context)

            islandCalendarAdapter = IslandCalendarListAdapter()

            it.adapter = islandCalendarAdapter
        }
    }

    fun showData(data: ArrayList<IslandHot>) {
        // This relies on init having found the RecyclerView id, because only then is the lateinit
        // adapter set and this access doesn't throw. An empty list keeps the card GONE.
        islandCalendarAdapter.setData(data)
        visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
