/*
 * This is a plain class rather than a function type, so callers call invoke directly. Both steps
 * resolve the same content-field id.
 */
package com.rentevio.android.ui.module.feed.activity

import android.widget.EditText
import com.rentevio.android.R

/**
 * 使输入框获取焦点并弹出软键盘
 */
class CreateFeedFocusInput(
  private val activity: CreateFeedActivity
) {

  fun invoke() {
    activity.findViewById<EditText>(R.id.etThreadContent).requestFocus()
    activity.showSoftKeyboard(activity.findViewById(R.id.etThreadContent))
  }
}
