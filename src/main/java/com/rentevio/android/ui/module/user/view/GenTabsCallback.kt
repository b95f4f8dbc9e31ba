/*
 * Completes a tab list before handing it on: with true it first appends one extra tab, and with
 * false it passes the list as given. The add changes the caller's own list object.
 */
package com.rentevio.android.ui.module.user.view

class GenTabsCallback(private val tabs: ArrayList<UserView.Tab>,
                      private val callback: (ArrayList<UserView.Tab>) -> Unit): (Boolean) -> Unit {
    override fun invoke(favorite: Boolean) {
        if (favorite) {
            tabs.add(UserView.Tab().apply {
                // favorite tab type
                this.type = 2
                this.name = "收藏"
                this.count = 0
            })
        }

        callback(tabs)
    }
}
