/*
 * Splits a nullable tag result between two callbacks. A null tag goes to error and a present tag
 * goes to success, so exactly one fires per call.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.http.response.model.Tag

class CreateFeedCreateTagSuccess(
  private val error: () -> Unit,
  private val success: (Tag) -> Unit
) : (Tag?) -> Unit {

  override fun invoke(p1: Tag?) {
    if (p1 == null) {
      error()
      return
    } else {
      success(p1)
    }
  }
}
