/*
 * Activity shown as a bottom-sheet menu. show starts the activity, then checks every 200 ms until
 * the new instance has stored itself in instance, and passes it to the caller's function. The root
 * stays hidden until setData fills the adapter and slides the sheet in. Closing goes through
 * onBackPressed, which slides the sheet out before finishing and clears instance.
 */
package com.rentevio.android.ui.dialog

import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit

class BottomMenuDialog : BaseActivity() {
    /**
     * Guards onBackPressed, so a second tap during the exit animation neither restarts the
     * animation nor finishes twice.
     */
    private var isFinished = false

    override fun initViewBindClick() {
        // Storing the instance here is what ends the polling started by show.
        instance = this
        // The root stays hidden until setData, so an empty sheet is never shown.
        findViewById<LinearLayout>(R.id.layout_root)?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvBottomPopupDialog)?.apply {
            adapter = bottomMenuAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    fun initBase() {
        findViewById<LinearLayout>(R.id.layout_root)?.visibility = View.VISIBLE
        //底部动画
        findViewById<LinearLayout>(R.id.dialogLayout)?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom))
        //点击事件
        findViewById<View>(R.id.close1)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Copies the list into the adapter, then reveals and animates the sheet; show's callback
     * delivers the instance on the main thread.
     */
    fun setData(data: List<BottomMenuItem>) {
        bottomMenuAdapter.setData(data.toMutableList())
        initBase()
    }


    private var bottomMenuAdapter = BottomMenuAdapter().apply {
        // A tap on a row runs that item's own action first, then closes the menu through the
        // animated back path.
        listener = {
            it.listener()
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        if (isFinished) {
            return
        }
        isFinished = true
        // A hidden root cannot play the exit animation, so close at once.
        if (findViewById<LinearLayout>(R.id.layout_root)?.visibility == View.GONE) {
            // Cleared before finishing, so a later show call waits for its own new activity
            // instead of this one.
            instance = null
            finish()
            return
        }
        findViewById<LinearLayout>(R.id.dialogLayout)?.run {
            val loadAnimation = AnimationUtils.loadAnimation(this@BottomMenuDialog, R.anim.slide_out_bottom)
            loadAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                // Finishing waits until here, so the slide-out plays to its end before the
                // activity closes.
                override fun onAnimationEnd(animation: Animation) {
                    findViewById<LinearLayout>(R.id.layout_root)?.visibility = View.GONE
                    instance = null
                    finish()
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

            })
            startAnimation(loadAnimation)

        }
    }

    override fun initViewData() {
    }

    override fun layoutContentResID(): Int = R.layout.dialog_bottom_menu
    override fun showFloatingViewIfAvailable(): Boolean = false
    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    data class BottomMenuItem(
        var text: String,
        var listener: () -> Unit,
        var color: Int = R.color.white
    ) : Serializable {
        /** For callers that pass the listener as a trailing lambda: BottomMenuItem(text) { ... }. */
        constructor(text: String, color: Int = R.color.white, onClick: () -> Unit) : this(text, onClick, color)
    }

    companion object {
        private var instance: BottomMenuDialog? = null
        /**
         * show returns before the activity exists; func runs later, asynchronously, on the main
         * thread.
         */
        fun show(activity: FragmentActivity, func: (view: BottomMenuDialog) -> Unit) {
            activity.startActivity(Intent(activity, BottomMenuDialog::class.java))
            activity.overridePendingTransition(R.anim.fade_in, 0)
            setData(func)
        }

        private fun setData(func: (view: BottomMenuDialog) -> Unit) {
            Observable.timer(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // If the activity has not stored itself yet, the elvis branch schedules
                    // another 200 ms check and keeps doing so until it has.
                    instance?.run {
                        func(this)
                    } ?: setData(func)
                }
        }
    }
}
