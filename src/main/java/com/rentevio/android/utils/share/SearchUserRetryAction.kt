/*
 * Retry for the search results that reloads the GeneralListView with id view_search_list.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.R
import com.rentevio.android.ui.module.common.GeneralListView

internal class SearchUserRetryAction(private val activity: ShareToFriendActivity) :
    Function0<Unit> {

    override fun invoke() {
        val listView = activity.findViewById<GeneralListView>(R.id.view_search_list)
        // If no such view is found, findViewById gives null and the retry does nothing.
        listView?.loadData()
    }
}
