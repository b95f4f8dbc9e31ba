/*
 * Shows a bottom-anchored menu whose rows come from a list of BottomMenuItem, each with its own
 * text, color and action. setData hands the list to MenuDialogAdapter, and a tapped row comes back
 * through the adapter's listener. That listener first dismisses the dialog, then runs the item's
 * action. An optional title can be set with setTitle.
 */
package com.rentevio.android.ui.dialog

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.utils.ResourceUtils

/**
 * 底部菜单
 */
class MenuDialog(context: Context) : BaseDialog(context) {

    override var layoutId: Int = R.layout.dialog_menu

    /**
     * The dialog is dismissed before the item's action runs, so an action that opens another
     * screen or dialog starts with this menu already closing.
     */
    private val menuAdapter = MenuDialogAdapter().apply {
        listener = {
            dismiss()
            it.listener()
        }
    }

    override fun initialize() {
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rvBottomPopupDialog)?.apply {
            adapter = menuAdapter
            // LinearLayoutManager stacks the menu rows vertically, one item per row.
            layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * 添加数据
     */
    fun setData(data: ArrayList<BottomMenuItem>) {
        menuAdapter.setData(data)
    }

    /**
     * 设置自定义标题
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title)?.text = title
        // An empty title hides the TextView, so setTitle("") leaves no blank header space.
        findViewById<TextView>(R.id.tv_title)?.isVisible = title.isNotEmpty()
    }

    override fun gravity(): Int = Gravity.BOTTOM

    /**
     * The primary constructor takes the listener second, and color defaults to the white color
     * resource when omitted.
     */
    data class BottomMenuItem(
        var text: String,
        var listener: () -> Unit,
        var color: Int = ResourceUtils.getColor(R.color.white)
    ) {
        /** For callers that pass the listener as a trailing lambda: BottomMenuItem(text) { ... }. */
        constructor(text: String, color: Int = ResourceUtils.getColor(R.color.white), onClick: () -> Unit) : this(text, onClick, color)
    }

    override fun windowAnimations(): Int {
        return R.style.BottomPopupDialogAnimation
    }
}
