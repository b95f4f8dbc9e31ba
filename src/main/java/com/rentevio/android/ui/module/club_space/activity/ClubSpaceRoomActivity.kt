/*
 * Shows a club space room. A linking state is built from the club space profile in AppToken and
 * has an icon that rotates, and the room holds a GeneralListView backed by a grid users adapter.
 * initViewBindClick wires the back button and sets up the list, and initViewData then starts the
 * linking state. showContent and hideContent toggle the list and its data, and hideLinking pauses
 * the rotation so that showLinking resumes it from the same angle. newInstance and finish apply
 * custom enter and exit transitions.
 */
package com.rentevio.android.ui.module.club_space.activity

import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.club_space.view.internal.roomcontent.ClubSpaceRoomUsersAdapter
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import java.io.Serializable

class ClubSpaceRoomActivity : BaseActivity() {
    class Params : Serializable {

    }

    /**
     * Built lazily with a two-column GridLayoutHelper on first use, which is the list setup in
     * initViewBindClick.
     */
    private val usersAdapter: ClubSpaceRoomUsersAdapter by lazy {
        ClubSpaceRoomUsersAdapter(GridLayoutHelper(2))
    }

    /**
     * Turns iv_linking one full revolution every 3000 ms at a steady speed, restarting from 0
     * forever; for example, at 1500 ms the rotation is 180. The view is looked up on every frame,
     * so a missing view just skips that frame.
     */
    private val linkingAnimator = ValueAnimator.ofFloat(0F, 360F).apply {
        setEvaluator(FloatEvaluator())
        duration = 3000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            this@ClubSpaceRoomActivity.findViewById<ImageView>(R.id.iv_linking)?.apply {
                rotation = animation.animatedValue as Float
            }
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_club_space_room
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }

        // The list is created first, then pull-to-refresh is turned off, up to 30 user item views
        // are kept for recycling, and the adapter and provider are attached.
        findViewById<GeneralListView>(R.id.view_content)?.apply {
            onCreate()
            setCanRefresh(false)
            setMaxRecycledViews(R.id.view_club_space_room_users_item, 30)
            setListAdapter(usersAdapter)
            setDataProvider(object : GeneralListView.DataProvider() {
                override fun loadData(isRefresh: Boolean, callback: (GeneralListView.LoadDataResponse) -> Unit) {
                }
            })
        }

        findViewById<TextView>(R.id.btn_2_public)?.click {
        }

        findViewById<ImageView>(R.id.btn_leave)?.click {
        }
    }

    override fun initViewData() {
        showLinking()
    }

    private fun showLinking() {
        val clubSpaceUserProfile = AppToken.instance.clubSpaceUserProfile
        val profile = clubSpaceUserProfile.profile
        val icon = clubSpaceUserProfile.icon

        findViewById<ConstraintLayout>(R.id.layout_linking_icon)?.apply {
            // The icon area is hidden when the icon is null or empty, but its text is still
            // assigned just below.
            visibility = if (icon.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.tv_linking_icon)?.apply {
            text = icon
        }

        findViewById<AvatarDoubleColorView>(R.id.iv_linking_avatar)?.apply {
            setData(
                    profile.info.startColorStr,
                    profile.info.endColorStr,
                    profile.info.avatarBePng
            )
        }

        // A paused animator resumes from its current angle, and otherwise start begins again from
        // 0.
        if (linkingAnimator.isPaused) {
            linkingAnimator.resume()
        } else {
            linkingAnimator.start()
        }
    }

    private fun hideLinking() {
        // Pausing keeps the current angle, so the next showLinking resumes from it instead of
        // restarting.
        linkingAnimator.pause()
    }

    private fun showContent() {
        findViewById<GeneralListView>(R.id.view_content)?.apply {
            visibility = View.VISIBLE
        }

        // Switches a grid helper to three columns before the redraw; a helper of any other type is
        // left unchanged.
        usersAdapter.onCreateLayoutHelper().apply {
            if (this is GridLayoutHelper) {
                setSpanCount(3)
            }
        }
        usersAdapter.notifyDataSetChanged()
    }

    private fun hideContent() {
        // Clears the adapter's data before the list is hidden.
        usersAdapter.setData(null)

        findViewById<GeneralListView>(R.id.view_content)?.apply {
            visibility = View.GONE
        }
    }

    override fun finish() {
        super.finish()
        // The exit animation is applied after super.finish so that it replaces the default close
        // transition.
        overridePendingTransition(0, R.anim.down_out)
    }

    override fun onDestroy() {
        // Removing the update listeners stops the endless animator's frame callback from looking
        // up views in this activity after it is destroyed.
        linkingAnimator.removeAllUpdateListeners()
        super.onDestroy()
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Params is optional and travels in the intent under KEY_PARAMS; the enter transition is
         * applied only when the context is an Activity.
         */
        fun newInstance(context: Context, params: Params? = null) {
            context.startActivity(Intent(context, ClubSpaceRoomActivity::class.java).apply {
                putExtra(KEY_PARAMS, params)
            })
            (context as? Activity)?.overridePendingTransition(R.anim.up_in, R.anim.fade_out)
        }
    }
}
