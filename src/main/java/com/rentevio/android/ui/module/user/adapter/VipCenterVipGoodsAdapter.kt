/*
 * Shows VIP goods specs in a RecyclerView, one row per Spec, with its title, its description and
 * its price turned from fen into a yuan string. The pay button's label depends on whether the
 * current user is already a VIP. Tapping the button hands the spec to an optional DataProvider,
 * which carries out the payment. Each bound row view is also appended to views.
 */
package com.rentevio.android.ui.module.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.VipGoods
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.fen2yuanStr
import androidx.core.view.isVisible

class VipCenterVipGoodsAdapter : BaseAdapter4RecyclerView<VipGoods.Spec>() {

    /**
     * Grows by one entry on every bind, so a view that is rebound for another position is added
     * again.
     */
    val views = mutableListOf<View>()

    /**
     * Exposed as a plain field to Java callers; setDataProvider assigns the same field.
     */
    @JvmField
    var dataProvider: DataProvider? = null

    fun setDataProvider(dataProvider: DataProvider?) {
        this.dataProvider = dataProvider
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4RecyclerView<VipGoods.Spec> {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_vip_center_vip_goods_item, parent, false)
        )
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<VipGoods.Spec>(itemView) {
        override fun initViewData(position: Int, spec: VipGoods.Spec) {
            itemView.findViewById<TextView>(R.id.tv_title)?.text = spec.title
            itemView.findViewById<TextView>(R.id.tv_description)?.text = spec.description
            itemView.findViewById<TextView>(R.id.tv_price)?.text =
                spec.price.fen2yuanStr() + "元"

            // Read at bind time, so a change in VIP status shows only after the rows are bound
            // again.
            val vip = AppToken.getInstance().userProfile.isVip
            // iv_cur is hidden first, so the check below finds it not visible and the pay button
            // is shown whenever both views exist.
            itemView.findViewById<ImageView>(R.id.iv_cur)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.btn_vip_pay)?.visibility =
                if (itemView.findViewById<ImageView>(R.id.iv_cur)?.isVisible == true) View.GONE else View.VISIBLE
            // The label reads renew for an existing VIP and activate otherwise.
            itemView.findViewById<TextView>(R.id.btn_vip_pay)?.text = if (vip) "续费" else "开通"
            itemView.findViewById<TextView>(R.id.btn_vip_pay)?.click {
                dataProvider?.pay(spec)
            }

            // The divider is hidden only on the last row: with itemCount 3, position 2 gives 3 ==
            // 3, so it is GONE.
            itemView.findViewById<View>(R.id.view_split_bottom)
                ?.setVisibility(if (position + 1 == itemCount) View.GONE else View.VISIBLE)
            views.add(itemView)
        }
    }


    /**
     * Implemented by the host screen to handle a spec the user chose to pay for.
     */
    abstract class DataProvider {
        /**
         * 支付
         */
        abstract fun pay(spec: VipGoods.Spec)
    }
}
