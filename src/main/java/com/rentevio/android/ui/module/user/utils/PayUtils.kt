/*
 * Runs a WeChat payment from start to finish. pay asks OrderPresenter to create a server order,
 * then payViaWechat builds a PayReq from the order's WeChat info and sends it through the WeChat
 * SDK. The order, callback and payParams are kept in shared fields that handleWechatPayResult and
 * payVerify read when the SDK reports back, so those calls must follow a successful pay. A zero
 * errCode leads to server verification. Failures show a retry dialog that re-sends the same order,
 * or end with callback error and clearOrder.
 */
package com.rentevio.android.ui.module.user.utils

import android.app.Activity
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.CreateOrderParams
import com.rentevio.android.http.request.gateway.PayVerifyParams
import com.rentevio.android.http.response.model.Order
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.mvp.OrderPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.http.AppToken
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.handler.UMWXHandler

object PayUtils {

    /**
     * Stored by pay only once an order exists, and read by the analytics calls in the failure and
     * verify paths.
     */
    private var payParams : PayParams? = null
    /**
     * Set only after sendReq returns true, so payVerify returns at once when no request went out.
     */
    private var order: Order? = null
    private var callback: PayCallback? = null

    /**
     * Results come only through callback, so a null callback makes every outcome silent.
     */
    fun pay(activity: Activity, params: CreateOrderParams, payParams : PayParams, callback: PayCallback?) {
        if (params.isWechat) {
            if (!UmengHelper.isInstallWechat(activity)) {
                ToastUtil.toast("当前仅支持用微信支付\n请先安装微信")
                callback?.error()
                return
            }
            // The lambda receives null when the presenter's error branch fires.
            createOrder(activity, params) {
                if (it == null) {
                    callback?.error()
                } else {
                    // Writing the server order id into the caller's params object means the stored
                    // payParams carry it for tracking.
                    payParams.orderID = it.order_id
                    PayUtils.payParams = payParams
                    GrowingIOTrackHelper.request_payment(payParams)
                    payViaWechat(it, callback)
                }
            }
        } else if (params.isAlipay){
            // Only WeChat params reach order creation, and every other source, Alipay included,
            // ends in error.
            callback?.error()
        } else {
            callback?.error()
        }
    }

    private fun createOrder(activity: Activity, params: CreateOrderParams, callback: (Order?) -> Unit) {
        val orderPresenter = OrderPresenter()
        // Only BaseActivity hosts register the presenter. Other activities still create the order.
        if (activity is BaseActivity) activity.addPresenter(orderPresenter)
        orderPresenter.createOrder(params, { callback(it) }, { callback(null) })
    }

    private var retryPayDialog: TipsDialog? = null
    private fun retryPay(cancelCallback: () -> Unit, okCallback: () -> Unit) {
        // While a dialog is showing, a second failure returns here and its callbacks are dropped.
        if (retryPayDialog != null) return
        val activity = AppManager.getInstance().currentActivity()
        val dialog = TipsDialog.showTipsDialog(
            activity,
            "购买失败，可尝试重新支付",
            false,
            "取消", ResourceUtils.getColor(R.color.white_30), cancelCallback,
            "重试",
            ResourceUtils.getColor(R.color.white_70), okCallback
        )
        dialog.setOnDismissListener {
            // Clearing the field on dismiss lets the next failure show a new dialog.
            retryPayDialog = null
        }
        retryPayDialog = dialog
    }

    /**
     * After this call payVerify returns early and the retry closures lose their stored context.
     */
    fun clearOrder() {
        PayUtils.payParams = null
        PayUtils.order = null
        PayUtils.callback = null
    }

    private fun payViaWechat(order: Order?, callback: PayCallback?) {
        if (order == null) {
            callback?.error()
            return
        }
        val wechatOrderInfo = order.wechat_order_info
        // A missing order or missing wechat_order_info ends in error without storing any state.
        if (wechatOrderInfo == null) {
            callback?.error()
            return
        }
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = wechatOrderInfo.partnerId
        req.prepayId = wechatOrderInfo.prepayId
        req.packageValue = wechatOrderInfo.packageValue
        req.nonceStr = wechatOrderInfo.nonceStr
        req.timeStamp = wechatOrderInfo.timeStamp
        req.sign = wechatOrderInfo.sign
        val sendReq: Boolean
        // The WeChat API held by Umeng's handler is used when available. Otherwise a new API is
        // created with a null app id.
        val wxHandler = UMShareAPI.get(IslandApplication.getInstance()).getHandler(SHARE_MEDIA.WEIXIN)
        if (wxHandler is UMWXHandler) {
            sendReq = wxHandler.wxApi.sendReq(req)
        } else {
            val api = WXAPIFactory.createWXAPI(IslandApplication.getInstance(), null)
            sendReq = api.sendReq(req)
        }

        if (sendReq) {
            // A retry calls this again with the stored order, so a successful re-send rewrites the
            // same values.
            PayUtils.order = order
            PayUtils.callback = callback
        } else {
            callback?.error()
        }
    }

    fun handleWechatPayResult(resp: BaseResp?) {
        // Null responses and types other than 5 are ignored.
        if (resp == null) return
        val type = resp.type
        val errCode = resp.errCode
        val errStr = resp.errStr
        if (type == 5) {
            //微信支付完成
            if (errCode == 0) {
                //success
                payVerify()
            } else {
                // Cancel reports failure and clears state. Retry re-sends the existing order
                // instead of creating a new one.
                retryPay({
                    GrowingIOTrackHelper.pay_failure(payParams)
                    callback?.error()
                    clearOrder()
                }) {
                    payViaWechat(order, callback)
                }
            }
        }
    }


    /**
     * Guards against overlapping verifications and is reset only in the presenter's third lambda.
     */
    private var isPayVerifying = false
    /**
     * isRetry chooses between offering the retry dialog and reporting error straight away.
     * handleWechatPayResult passes the default false, and without clearOrder the order stays
     * stored for a later call.
     */
    fun payVerify(isRetry : Boolean = false) {
        val order = order ?: return
        if (isPayVerifying) return
        isPayVerifying = true

        val activity = AppManager.getInstance().currentActivity()
        val presenter = OrderPresenter()
        if (activity is BaseActivity) activity.addPresenter(presenter)
        // Only orders with the WeChat source are verified.
        if (order.isWechat) {
            val params = PayVerifyParams()
            params.order_id = PayUtils.order?.order_id ?: ""
            presenter.payWechatVerify(params, { success ->
                if (success == true) {
                    GrowingIOTrackHelper.pay_success(payParams)
                    callback?.success()
                    clearOrder()
                } else {
                    if (isRetry) {
                        retryPay({
                            GrowingIOTrackHelper.pay_failure(payParams)
                            callback?.error()
                            clearOrder()
                        }) {
                            payViaWechat(order, callback)
                        }
                    } else {
                        callback?.error()
                    }
                }
            }, {
                if (isRetry) {
                    retryPay({
                        GrowingIOTrackHelper.pay_failure(payParams)
                        callback?.error()
                        clearOrder()
                    }) {
                        payViaWechat(order, callback)
                    }
                } else {
                    callback?.error()
                }
            }, {
                // Resets the guard so a later payVerify can run, then reloads the profile for the
                // current uid.
                isPayVerifying = false
                val userProfilePresenter = UserProfilePresenter()
                userProfilePresenter.getUserProfile(AppToken.getInstance().uid)
            })
        }
    }
}
