/*
 * Tells single taps from double taps: each click raises a shared counter and posts a check to the
 * main thread 400 ms later. The first check to run acts on the count, cancels every other pending
 * check and resets the counter.
 */
package com.rentevio.android.utils

import android.os.Handler
import android.os.Looper
import android.view.View

abstract class ClickListener: View.OnClickListener {
    private val TIMEOUT = 400
    private var handler: Handler = Handler(Looper.getMainLooper())
    private  var clickCount = 0

    abstract fun onSingleClick(v:View)
    abstract fun onDoubleClick(v:View)

    override fun onClick(v: View) {
        clickCount ++
        handler.postDelayed( {
            // Three or more clicks inside the window reach neither callback, and the counter is
            // still reset.
            if(clickCount==1){
                onSingleClick(v)
            }else if(clickCount==2){
                onDoubleClick(v)
            }
            handler.removeCallbacksAndMessages(null)
            clickCount = 0
        }, TIMEOUT.toLong())
    }
}
