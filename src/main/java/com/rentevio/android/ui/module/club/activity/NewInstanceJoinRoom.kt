/*
 * Opens the club room screen with the given params under the "params" extra, but first removes the
 * floating view when isFMOpen reports it open.
 */
package com.rentevio.android.ui.module.club.activity

import android.content.Context
import android.content.Intent
import com.rentevio.android.ui.base.FloatingViewLayerActivity

internal class NewInstanceJoinRoom(private val context: Context, private val params: ClubRoomActivity.Params) : () -> Unit {

    override fun invoke() {
        if (FloatingViewLayerActivity.isFMOpen()) {
            FloatingViewLayerActivity.removeFM()
        }
        context.startActivity(Intent(context, ClubRoomActivity::class.java).putExtra("params", params))
    }
}
