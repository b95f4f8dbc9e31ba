/*
 * Activity base whose moveTaskToBack always passes true, backgrounding the task from any activity.
 */
package com.rentevio.android.ui.base

abstract class BaseActivity : FloatingViewLayer4ClubRoomActivity(), RequestCode {
    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        return super.moveTaskToBack(true)
    }
}
