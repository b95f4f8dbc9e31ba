/*
 * Shows the membership center: a header with avatar and nickname, a panel chosen from the member
 * state in the stored user profile, a list of purchasable membership specs, and purchase notes.
 * refreshContent rebuilds the header and reloads the notes. It runs once at setup and again
 * whenever AppToken reports a profile change. The specs list is fetched on every onResume. The
 * agreement checkbox enables or disables the pay button in each item view the goods adapter holds.
 * Paying creates a one-item order; on success it calls finishAllActivity and posts VipPaySuccess
 * on EventBus.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.CreateOrderParams
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.http.response.model.VipGoods
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.module.user.adapter.VipCenterVipGoodsAdapter
import com.rentevio.android.ui.module.user.adapter.VipPurchaseInstructionsAdapter
import com.rentevio.android.ui.module.user.utils.PayCallback
import com.rentevio.android.ui.module.user.utils.PayParams
import com.rentevio.android.ui.module.user.utils.PayUtils
import com.rentevio.android.ui.mvp.GoodsPresenter
import com.rentevio.android.ui.mvp.VipPresenter
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import org.greenrobot.eventbus.EventBus

/**
 * 会员中心
 */
class VipCenterActivity : BaseActivity() {

    companion object {
        /**
         * Only starts the screen; no extras are passed, because everything shown is read from
         * AppToken and the presenters.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, VipCenterActivity::class.java))
        }
    }

    override fun layoutContentResID(): Int = R.layout.activity_vip_center

    /**
     * Reads the profile from AppToken on every call, so each use in refreshContent and pay sees
     * the latest profile rather than a cached copy.
     */
    private fun getUserProfile(): UserProfile {
        return AppToken.instance.getUserProfile()
    }

    private val goodsPresenter = GoodsPresenter()
    private val vipPresenter = VipPresenter()

    /**
     * 是否同意了会员支付协议
     */
    private var checked: Boolean = false

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click { finish() }

        // Only item views already collected in vipGoodsAdapter.views are updated here. Calling
        // onResume directly re-runs super.onResume and vipGoods, so toggling the box refetches the
        // specs.
        findViewById<CheckBox>(R.id.checkbox_vipprivacy)?.setOnCheckedChangeListener { buttonView, isChecked ->
            // 更改用户同意标识
            checked = isChecked
            // 循环修改 adapter 内对应控件状态
            vipGoodsAdapter.views.forEach { itemView ->
                // 更新按钮是否可点击状态
                itemView.findViewById<TextView>(R.id.btn_vip_pay)?.isEnabled = isChecked

                // 更新按钮背景和文字颜色状态
                if (isChecked) {
                    // Agreed state uses the accent background with black text.
                    itemView.findViewById<TextView>(R.id.btn_vip_pay)?.setBackgroundResource(R.drawable.solid_1fff91_radius_14)
                    itemView.findViewById<TextView>(R.id.btn_vip_pay)?.setTextColor(ResourceUtils.getColor(R.color.black))
                } else {
                    // Not-agreed state uses a translucent white background with grey text,
                    // alongside the disabled button.
                    itemView.findViewById<TextView>(R.id.btn_vip_pay)?.setBackgroundResource(R.drawable.solid_white_20_radius_14)
                    itemView.findViewById<TextView>(R.id.btn_vip_pay)?.setTextColor(ResourceUtils.getColor(R.color.color_cccccc))
                }
            }
            // 重新请求会员商品
            onResume()
        }

        // 我的权益
        findViewById<RecyclerView4App>(R.id.recycler_view_my_rights)?.apply {
            layoutManager = LinearLayoutManager(context)
            // The first access to the lazy vipGoodsAdapter happens here, which creates it with its
            // pay provider attached before any specs arrive.
            adapter = vipGoodsAdapter
        }

        // 购买须知
        findViewById<RecyclerView4App>(R.id.recycler_view_purchase_instructions)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = vipPurchaseInstructionsAdapter
        }
    }

    /**
     * Presenters are added before refreshContent because refreshContent immediately issues the
     * vipPresenter request.
     */
    override fun initViewData() {
        // 添加 presenters
        addPresenters(goodsPresenter, vipPresenter)
        // 注册 AppToken 的变更监听
        AppToken.instance.addChangeNotifier(changeNotifier4AppToken)
        // 设置内容
        refreshContent()
    }

    /**
     * 会员商品列表
     */
    private val vipGoodsAdapter: VipCenterVipGoodsAdapter by lazy {
        VipCenterVipGoodsAdapter().apply {
            // The adapter calls pay with the spec whose button was tapped.
            setDataProvider(object : VipCenterVipGoodsAdapter.DataProvider() {
                override fun pay(spec: VipGoods.Spec) {
                    PayUtils.pay(this@VipCenterActivity, CreateOrderParams().apply {
                        // Every order from this screen uses a fixed order_source and exactly one
                        // item with quantity 1 of the tapped spec's sku_id.
                        this.order_source = "wechat"
                        items.add(CreateOrderParams.Item().apply {
                            this.sku_id = spec.sku_id
                            this.number = 1
                        })
                    }, PayParams().apply {
                        // A user who is a member or whose membership has expired gets "VIP续费";
                        // only a user with neither flag gets "VIP新购".
                        this.payType = if (getUserProfile().isVip || getUserProfile().isVipExpire) "VIP续费"
                        else "VIP新购"
                        this.paySku = "${spec.title}"
                        this.paySkuPrice = spec.price
                        this.payment = "微信"
                    }, object : PayCallback {
                        // Failure does nothing, so the screen and checkbox state stay as they
                        // were.
                        override fun error() {
                        }

                        override fun success() {
                            // finishAllActivity runs before the VipPaySuccess event is posted.
                            AppManager.instance.finishAllActivity()
                            EventBus.getDefault().post(EventModel(EventCode.VipPaySuccess))
                        }
                    })
                }
            })
        }
    }

    /**
     * 会员购买须知
     */
    private val vipPurchaseInstructionsAdapter: VipPurchaseInstructionsAdapter by lazy {
        VipPurchaseInstructionsAdapter()
    }

    /**
     * AppToken 更新监听
     */
    private val changeNotifier4AppToken: AppToken.ChangeNotifier = object : AppToken.ChangeNotifier {
        // Any profile change rebuilds the whole header and reloads the purchase notes.
        override fun onUserProfileChange() {
            refreshContent()
        }
    }

    private fun refreshContent() {
        // The tracking call sits inside refreshContent, so it fires on every profile change as
        // well as on first display.
        GrowingIOTrackHelper.vip_center()
        val isVip: Boolean = getUserProfile().isVip
        // 更新头像区域数据
        findViewById<ImageView>(R.id.iv_avatar_left)?.setImageResource(if (isVip) R.drawable.image_avatar_left_vip else R.drawable.image_avatar_left_vip_un)
        findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(getUserProfile().info.startColorStr, getUserProfile().info.endColorStr, getUserProfile().info.avatarBeResize)
        findViewById<ImageView>(R.id.iv_avatar_right)?.setImageResource(if (isVip) R.drawable.image_avatar_right_vip else R.drawable.image_avatar_right_vip_un)
        findViewById<TextView>(R.id.tv_nickname)?.text = getUserProfile().info.nickname
        // 隐藏两个可能显示的区域
        findViewById<LinearLayout>(R.id.layout_vip_detail)?.visibility = View.GONE
        // Both panels are hidden first, so exactly one panel is visible after the when below.
        findViewById<LinearLayout>(R.id.layout_vip_un)?.visibility = View.GONE
        // isVip is checked first, so a profile flagged both as member and as expired shows the
        // expiry date, not "会员已过期".
        when {
            isVip -> {
                findViewById<LinearLayout>(R.id.layout_vip_detail)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_days)?.text = getUserProfile().registerDays.toString()
                // expire_time is formatted with the yyyy/MM/dd pattern inside a fixed sentence.
                findViewById<TextView>(R.id.tv_vip_expire)?.text = "会员将于 ${getUserProfile().vip.vip_info.expire_time.dateFormat("yyyy/MM/dd")} 到期"
            }
            // An expired member sees the same detail panel, with fixed expiry text instead of a
            // date.
            getUserProfile().isVipExpire -> {
                findViewById<LinearLayout>(R.id.layout_vip_detail)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register_days)?.text = getUserProfile().registerDays.toString()
                findViewById<TextView>(R.id.tv_vip_expire)?.text = "会员已过期"
            }
            else -> {
                // Neither flag set: only the non-member panel is shown.
                findViewById<LinearLayout>(R.id.layout_vip_un)?.visibility = View.VISIBLE
            }
        }
        // 刷新 会员权益 列表
        vipGoodsAdapter.notifyDataSetChanged()
        // 刷新 会员购买须知 列表
        vipPurchaseInstructions()
        // measuredHeight is set only after a layout pass. The spacer is sized inside addJob rather
        // than inline, and falls back to 0 when the content view is missing.
        addJob(100) {
            findViewById<LinearLayout>(R.id.layout_collapsing_toolbar_scroll_top)?.let { scrollTopLayout ->
                scrollTopLayout.layoutParams?.let { lp ->
                    val contentHeight = findViewById<ConstraintLayout>(R.id.layout_collapsing_toolbar_content)?.measuredHeight ?: 0
                    lp.height = contentHeight
                    scrollTopLayout.layoutParams = lp
                }
            }
        }
    }

    /**
     * 请求会员商品
     */
    private fun vipGoods() {
        // A null response clears the list with an empty one instead of leaving stale specs.
        goodsPresenter.vipGoods({
            vipGoodsAdapter.setData(it?.specs ?: arrayListOf())
        })
    }

    /**
     * 请求会员购买须知
     */
    private fun vipPurchaseInstructions() {
        // The result is passed to the adapter unchanged, null included.
        vipPresenter.vipPurchaseInstructions({
            vipPurchaseInstructionsAdapter.setData(it)
        })
    }

    /**
     * Specs are refetched each time the screen returns to the foreground, for example after
     * leaving the payment flow.
     */
    override fun onResume() {
        super.onResume()

        // 请求会员商品
        vipGoods()
    }

    /**
     * Removes the notifier added in initViewData, so later profile changes no longer call
     * refreshContent on this destroyed screen.
     */
    override fun onDestroy() {
        // 注销 AppToken 的变更监听
        AppToken.instance.removeChangeNotifier(changeNotifier4AppToken)
        super.onDestroy()
    }
}
