/*
 * Builds one UserViewAvatarsItemView per avatar URL and wires each page to the shared avatar
 * DataProvider.
 */
package com.rentevio.android.ui.module.user.view.internal.userview

import android.view.View
import android.view.ViewGroup

import com.rentevio.android.ui.base.BasePagerAdapter

class UserViewAvatarsPagerAdapter : BasePagerAdapter<String>() {
    var dataProvider4Avatars: UserViewAvatarsItemView.DataProvider? = null

    override fun itemView(container: ViewGroup, position: Int, avatar: String): View {
        val view = UserViewAvatarsItemView(container.context)

        // The provider is copied when the page is created, so pages built earlier keep the
        // provider that was set then.
        view.dataProvider = dataProvider4Avatars
        view.show(position = position, avatar = avatar)

        return view
    }
}
