/*
 * Adapts a no-argument error callback into a Throwable handler and ignores the throwable.
 */
package com.rentevio.android.ui.module.feed.activity

class CreateFeedCreateTagError(
  private val error: () -> Unit
) : (Throwable) -> Unit {

  override fun invoke(p1: Throwable) {
    error()
  }
}
