/*
 * A WeChat callback activity that also routes payment responses to PayUtils.
 */
package com.rentevio.android.wxapi

import com.rentevio.android.ui.module.user.utils.PayUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * wechat pay result
 */
class WXPayEntryActivity : WXCallbackActivity() {

    override fun onResp(resp: BaseResp?) {
        // The pay result goes to PayUtils before the base class handles the same response.
        PayUtils.handleWechatPayResult(resp)
        super.onResp(resp)
    }
}
