/*
 * Suspending countdown for auto-playing the next video: it lowers the shared counter once a
 * second, shows each value in the countdown text on the main thread, and starts the next video
 * when the counter reaches zero.
 */
package com.rentevio.android.ui.module.tv.activity

import android.widget.TextView
import com.rentevio.android.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun TVPlayActivity.countdownNextPlay(secord: Ref.IntRef) {
    // A counter already at zero returns at once, without playing the next video.
    if (secord.element == 0) {
        return
    } else {
        delay(1000)
        while (true) {
            // Changes the shared IntRef so the caller can see the remaining seconds; starting at
            // 3, the text shows 2, 1, 0 a second apart, and playNext runs at 0.
            secord.element--
            val textStr = secord.element.toString()
            withContext(Dispatchers.Main) {
                findViewById<TextView>(R.id.timeNextPlayVideoText).text = textStr
                if (secord.element == 0) {
                    playNext("相关推荐-自动下一条")
                }
            }
            // Checked again after the main-thread block so the loop ends right after playNext has
            // run.
            if (secord.element == 0) {
                return
            } else {
                delay(1000)
            }
        }
    }
}
