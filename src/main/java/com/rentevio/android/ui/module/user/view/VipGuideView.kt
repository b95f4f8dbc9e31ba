/*
 * Shows a VIP guide panel with a front face, a trial back face and a paid back face, and flips
 * from the front to a back face through RotationUtils. The init block wires the layout, the tag
 * grid and the buttons. onCreate hides the view, registers an AppToken notifier and calls
 * refreshContent, which picks visibility and labels from the user profile and DbHelper flags.
 * Profile changes, onResume and the VipPaySuccess event re-enter that flow, and onDestroy removes
 * the notifier.
 */
package com.rentevio.android.ui.module.user.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import androidx.core.view.isVisible
import com.rentevio.android.ui.module.setting.activity.SettingActivity
import com.rentevio.android.ui.module.user.activity.VipCenterActivity
import com.rentevio.android.ui.module.user.view.internal.VipGuideTagsAdapter
import com.rentevio.android.ui.mvp.RecommendTagsPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.mvp.VipPresenter
import com.rentevio.android.ui.view.recyclerview.GridBottomItemDecoration
import com.rentevio.android.ui.view.recyclerview.GridSpacingItemDecoration
import com.rentevio.android.utils.RotationUtils
import com.rentevio.android.utils.ScreenUtils
import java.util.Random
import kotlinx.android.synthetic.main.view_vip_guide.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VipGuideView constructor(context: Context, attrs: AttributeSet? = null) :
    BaseView(context, attrs) {

    /**
     * Registered with addPresenters in init, together with recommendTagsPresenter, so both are
     * handed to BaseView.
     */
    private val vipPresenter = VipPresenter()

    private val recommendTagsPresenter = RecommendTagsPresenter()

    /**
     * Filled only through recommendTags, from refreshContent when it is empty or from onResume.
     */
    private val tagsAdapter by lazy {
        VipGuideTagsAdapter()
    }

    /**
     * A getter, not a stored value, so each read in refreshContent sees the profile AppToken holds
     * at that moment.
     */
    private val userProfile
        get() = AppToken.instance.userProfile

    init {
        LayoutInflater.from(context).inflate(R.layout.view_vip_guide, this, true)

        addPresenters(vipPresenter, recommendTagsPresenter)
        layout_collapsing_toolbar?.apply {
            // Collapsed height is 30% of the screen minus 35 dp; on a 2000 px screen where 35 dp
            // is 105 px, that gives 600 - 105 = 495 px.
            minimumHeight =
                (0.3f * ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(35)).toInt()
        }

        view_tags?.apply {
            adapter = tagsAdapter
            // The span count of 3 matches the column count passed to both item decorations below.
            layoutManager = GridLayoutManager(context, 3)
            addItemDecoration(GridSpacingItemDecoration(3, 13f, 13f))
            addItemDecoration(GridBottomItemDecoration(3, 17f))
        }

        //2 试用
        btn_2_trial_vip_small?.click {
            // Only flips to the trial face; the trial itself is requested by btn_2_trial_vip on
            // that face.
            RotationUtils.showBack(front = layout_vip_guide_front, back = layout_vip_guide_back_trial)
        }
        btn_2_trial_vip?.click {
            // On success it reloads the profile, puts both faces back to unrotated and opaque with
            // the front shown, then hides the whole view, so the next showing starts at the front.
            vipPresenter.trialVip({
                UserProfilePresenter().getUserProfile(AppToken.instance.uid)

                layout_vip_guide_front?.visibility = View.VISIBLE
                layout_vip_guide_front?.rotationY = 0f
                layout_vip_guide_front?.alpha = 1f

                layout_vip_guide_back_trial?.visibility = View.INVISIBLE
                layout_vip_guide_back_trial?.rotationY = 0f
                layout_vip_guide_back_trial?.alpha = 1f

                visibility = View.GONE
            })
        }

        //3 付费
        btn_2_vip_pay_small?.click {
            VipCenterActivity.newInstance(it.context)
        }
        btn_2_vip_pay?.click {
            VipCenterActivity.newInstance(it.context)
        }

        btn_setting?.click {
            SettingActivity.newInstance(it.context)
        }
        // Same reset as after a trial, but for the paid face reached through VipPaySuccess.
        btn_close_back?.click {
            layout_vip_guide_front?.visibility = View.VISIBLE
            layout_vip_guide_front?.rotationY = 0f
            layout_vip_guide_front?.alpha = 1f

            layout_vip_guide_back?.visibility = View.INVISIBLE
            layout_vip_guide_back?.rotationY = 0f
            layout_vip_guide_back?.alpha = 1f

            visibility = View.GONE
        }
    }

    /**
     * The same instance must be passed to addChangeNotifier and to removeChangeNotifier, so it is
     * kept in a field.
     */
    private val changeNotifier4AppToken = object : AppToken.ChangeNotifier {
        override fun onUserProfileChange() {
            refreshContent()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Starts INVISIBLE; refreshContent then decides whether the panel is shown.
        visibility = View.INVISIBLE

        AppToken.instance.addChangeNotifier(changeNotifier4AppToken)
        refreshContent()
    }

    private fun refreshContent() {
        tv_paid_blocking_copy_front?.text = DbHelper.appConfig.paidBlockingCopy

        //data
        val isVip = userProfile.isVip
        val isVipExpire = userProfile.isVipExpire
        val isTrialed = userProfile.isTrialed
        val isTrialExpire = userProfile.isTrialExpire

        if (isVip) {
            //VIP用户，显示欢迎
            if (DbHelper.isVipGuide) {
                visibility = View.VISIBLE
                DbHelper.isVipGuide = false
            }
            layout_app_bar?.setExpanded(true)
            layout_btn_small?.visibility = View.GONE
            btn_2_vip_pay?.visibility = View.VISIBLE
            tv_2_vip_pay?.text = "欢迎登岛"
            // For VIP users this button only hides the panel; the non-VIP branch sets it to open
            // VipCenterActivity instead.
            btn_2_vip_pay?.click { visibility = View.GONE }
        } else {
            //非VIP用户，设置按钮
            visibility = View.VISIBLE
            DbHelper.isVipGuide = false
            layout_app_bar?.setExpanded(true)
            //未免费试用
            layout_btn_small?.visibility = if (isTrialed) View.GONE else View.VISIBLE
            btn_2_vip_pay?.visibility = if (isTrialed) View.VISIBLE else View.GONE
            btn_2_vip_pay?.click {
                VipCenterActivity.newInstance(it.context)
            }

            tv_2_vip_pay_small?.text = if (isVipExpire) "续费合伙人" else "成为合伙人"
            tv_2_vip_pay?.text = if (isVipExpire) "续费合伙人" else "成为合伙人"
        }

        // Depends only on isVipExpire, for VIP and non-VIP users alike.
        tv_title_back?.text = if (isVipExpire) "「岛合伙人」欢迎回来" else "欢迎成为「岛合伙人」"

        // Filled only while empty, so a picked line stays in place across refreshes; with three
        // entries, nextInt(3) picks index 0, 1 or 2.
        if (tv_welcome_copy_back?.text.isNullOrEmpty()) {
            DbHelper.appConfig.welcomeCopy.apply {
                tv_welcome_copy_back?.text = if (isNullOrEmpty()) "" else this[Random().nextInt(size)]
            }
        }
        if (tv_welcome_copy_back_trial?.text.isNullOrEmpty()) {
            tv_welcome_copy_back_trial?.text = DbHelper.appConfig.trialVipCopy.wording
            btn_2_trial_vip?.text = DbHelper.appConfig.trialVipCopy.button
        }

        // While the panel is hidden, the resizing and the tag loading are skipped.
        if (isVisible) {
            //延时
            addJob(50) {
                layout_collapsing_toolbar_scroll_top?.apply {
                    layoutParams?.apply {
                        height = layout_collapsing_toolbar_content?.measuredHeight ?: 0
                        layoutParams = this
                    }
                }
            }

            if (layout_vip_guide_front?.isVisible == true && tagsAdapter.itemCount == 0) {
                recommendTags { data -> tagsAdapter.setData(data) }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            // Shows the panel, then flips to the paid face 250 ms later.
            EventCode.VipPaySuccess -> {
                visibility = View.VISIBLE
                addJob(250) {
                    RotationUtils.showBack(
                        front = layout_vip_guide_front,
                        back = layout_vip_guide_back
                    )
                }
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Unlike refreshContent, it reloads the tags even when the adapter already holds items.
        if (isVisible && layout_vip_guide_front?.isVisible == true) {
            recommendTags { data ->
                tagsAdapter.setData(data)
            }
        }
    }

    /**
     * Removes the notifier before the base teardown, so profile changes no longer call
     * refreshContent.
     */
    override fun onDestroy() {
        AppToken.instance.removeChangeNotifier(changeNotifier4AppToken)

        super.onDestroy()
    }

    /**
     * On success each tag gets from4GIO set before it is handed on, and on failure the callback
     * receives null.
     */
    private fun recommendTags(callback: (ArrayList<Tag>?) -> Unit = {}) {
        recommendTagsPresenter.recommendTags({ data ->
            data?.forEach {
                it.from4GIO = "付费拦截"
            }
            callback(data)
        }, {
            callback(null)
        })
    }
}
