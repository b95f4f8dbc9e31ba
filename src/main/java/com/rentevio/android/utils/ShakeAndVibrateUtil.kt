/*
 * Shakes a view sideways and vibrates the device for fixed lengths, all vibrations going through
 * vibrate. The vibrator, the 10 dp distance and one shared animation are created when the object
 * is first used, which needs IslandApplication.instance to be set by then.
 */
package com.rentevio.android.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.TranslateAnimation
import com.rentevio.android.ui.application.IslandApplication

object ShakeAndVibrateUtil {
  private val vibrator = IslandApplication.instance.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
  private val shakingDistance: Float = ScreenUtils.dpToPx(10).toFloat()

  /**
   * Slides from -10 dp to +10 dp horizontally over 200 ms; this one instance is reused for every
   * view.
   */
  private val shakingAnimation = TranslateAnimation(
          -shakingDistance, shakingDistance, 0f, 0f).apply {
    duration = 200L
  }

  fun defaultShakeAndVibrate(view: View?) {
    defaultShake(view)
    defaultVibrate200()
  }

  fun defaultShake(view: View?) {
    view?.startAnimation(shakingAnimation)
  }

  fun defaultVibrate200() {
    vibrate(200L)
  }

  fun defaultVibrate100() {
    vibrate(100L)
  }

  fun defaultVibrate50() {
    vibrate(50L)
  }

  fun defaultVibrate25() {
    vibrate(25L)
  }

  /**
   * Does nothing on hardware without a vibrator; from API 26 it uses a one-shot effect at default
   * amplitude.
   */
  fun vibrate(milliseconds: Long) {
    if (vibrator.hasVibrator()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        vibrator.vibrate(milliseconds);
      }
    }
  }
}
