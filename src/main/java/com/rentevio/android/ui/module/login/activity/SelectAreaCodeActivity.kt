/*
 * Lets the user pick a phone area code from a list parsed from a bundled asset JSON file. It
 * reports the choice on EventBus as SelectAreaCode and then closes. initViewData prefixes each
 * code with "+" and puts an extra entry for the code passed in Params at the top.
 * initViewBindClick wires the back button and attaches the lazily built adapter to the list view.
 */
package com.rentevio.android.ui.module.login.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.login.adapter.SelectAreaCodeAdapter
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.FileUtils
import com.rentevio.android.utils.GsonUtils

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

class SelectAreaCodeActivity : BaseActivity() {

    companion object {

        private const val KEY_PARAMS = "params"

        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, SelectAreaCodeActivity::class.java).putExtra(KEY_PARAMS, params))
        }

    }

    private val params: Params = Params()

    private val mParams: Params
        get() = (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params

    private val areaCodeAdapter by lazy {
        SelectAreaCodeAdapter().apply {
            this.onItemClickListener = object : SelectAreaCodeAdapter.OnItemClickListener {
                // Posts the code with its "+" prefix already added. The top entry has code "-1",
                // so picking it posts "-1".
                override fun select(areaCode: SelectAreaCodeAdapter.AreaCode) {
                    EventBus.getDefault().post(EventModel(EventCode.SelectAreaCode, areaCode.code))
                    finish()
                }
            }
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_select_area_code
    }

    override fun initViewData() {
        val data = GsonUtils.getInstance().fromJson<ArrayList<SelectAreaCodeAdapter.AreaCode>>(FileUtils.readFileByAssets(this, "address/AreaCode.json"),
            object : TypeToken<ArrayList<SelectAreaCodeAdapter.AreaCode>>() {}.type)
        data.forEach {
            // Entries with a null or empty code are left unchanged. Others gain "+", so "86"
            // becomes "+86".
            if (it.code.isNullOrEmpty()) return@forEach
            it.code = "+${it.code}"
        }
        // The comparison runs after prefixing, so mParams.code must include "+", as in "+86". Only
        // the first match adds an entry. The break leaves the loop right after data.add, so
        // iteration never continues over the changed list.
        for (item in data) {
            if (item.code == mParams.code) {
                val areaCode = SelectAreaCodeAdapter.AreaCode()
                areaCode.name = "${item.name} 当前选择"
                // "-1" marks this entry, which carries the matched item's name with a suffix
                // appended.
                areaCode.code = "-1"
                data.add(0, areaCode)
                break
            }
        }
        areaCodeAdapter.setData(data)
    }
    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click { finish() }
        findViewById<RecyclerView4App>(R.id.view_pager)?.also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = areaCodeAdapter
        }
    }

    class Params : Serializable {

        var code: String = ""

    }

}
