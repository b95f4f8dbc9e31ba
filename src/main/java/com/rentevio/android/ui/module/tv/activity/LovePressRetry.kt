/*
 * Makes sure the screen is in portrait before calling lovePress(4). From landscape, it requests
 * portrait, calls changeScreen(false), and suspends for 600 ms first.
 */
package com.rentevio.android.ui.module.tv.activity

import android.content.pm.ActivityInfo
import kotlinx.coroutines.delay

/**
 * 处于横屏状态时，需要先切回竖屏状态，再调用 lovePress
 */
private suspend fun TVPlayActivity.resetOrientationAndLovePress() {
    if (isLandscape()) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        changeScreen(false)
        // 切回竖屏后稍等再继续
        delay(600)
    }
    lovePress(4)
}
