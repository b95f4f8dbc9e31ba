/*
 * Converts between dp and pixels and reports screen, status bar and navigation bar sizes. It reads
 * display metrics from the application's resources, from ResourceUtils or from the system. The Int
 * and Float dp overloads all funnel into exactDpToPx. The property getters get other JVM names so
 * that the explicit get* functions can exist beside them.
 */
package com.rentevio.android.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.rentevio.android.ui.application.IslandApplication
import kotlin.math.roundToInt

object ScreenUtils {
  fun dpToPx(dp: Int): Int {
    return dpToPx(dp.toFloat())
  }

  fun dpToPx(dp: Float): Int {
    return exactDpToPx(dp)
  }

  /**
   * Uses the system density, not ResourceUtils' metrics; at density 2.0, 45 px gives 22.5, which
   * roundToInt turns into 23.
   */
  fun pxToDp(px: Int): Int {
    return (px / Resources.getSystem().displayMetrics.density).roundToInt()
  }

  /**
   * applyDimension multiplies dp by the density and the result is rounded to the nearest pixel: 10
   * dp at density 2.75 gives 27.5, rounded to 28.
   */
  fun exactDpToPx(dp: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            ResourceUtils.getResources().getDisplayMetrics()).roundToInt()
  }

  fun exactDpToPx(dp: Int): Int {
    return exactDpToPx(dp.toFloat())
  }

  /** Callers read it both as screenWidth and as getScreenWidth(). */
  @get:JvmName("screenWidthOf")
  val screenWidth: Int
    get() {
      val resources: Resources = IslandApplication.instance.resources
      val displayMetrics = resources.displayMetrics
      return displayMetrics.widthPixels
    }

  /** Callers read it both as screenHeight and as getScreenHeight(). */
  @get:JvmName("screenHeightOf")
  val screenHeight: Int
    get() {
      val resources: Resources = IslandApplication.instance.resources
      val displayMetrics = resources.displayMetrics
      return displayMetrics.heightPixels
    }

  /**
   * Reads the real display metrics through the activity's window manager rather than the resource
   * metrics that screenHeight uses.
   */
  fun getRealScreenHeight(activity: Activity): Int {
    val dm = DisplayMetrics()
    activity.windowManager.defaultDisplay.getRealMetrics(dm)
    return dm.heightPixels
  }

  /**
   * This is the platform dimen value whether or not the bar is currently shown. It is 0 when the
   * dimen is not defined.
   * Callers read it both as navigationBarHeight and as getNavigationBarHeight().
   */
  @get:JvmName("navigationBarHeightOf")
  val navigationBarHeight: Int
    get() {
      val resources = ResourceUtils.getResources();
      val resourcesId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
      if (resourcesId > 0) {
        return resources.getDimensionPixelSize(resourcesId);
      }
      return 0;
    }

  /** Callers read it both as statusBarHeight and as getStatusBarHeight(). */
  @get:JvmName("statusBarHeightOf")
  val statusBarHeight: Int
    get() {
      val resourceId: Int = IslandApplication.instance.applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
      return if (resourceId > 0) {
        IslandApplication.instance.applicationContext.resources.getDimensionPixelSize(resourceId)
      } else 0
    }

  /**
   * From API 17 on, a difference between the real and the usable display height counts as a shown
   * bar, so a bar that only narrows the width gives false. Older devices count as having one when
   * they lack both a permanent menu key and a back key.
   */
  fun isNavigationBarShow(activity: Activity): Boolean {
    if (Build.VERSION.SDK_INT >= 17) {
      val display = activity.windowManager.defaultDisplay
      val size = Point()
      val realSize = Point()
      display.getSize(size)
      display.getRealSize(realSize)
      if (realSize.y != size.y) {
        return true
      }
    } else {
      val menu = ViewConfiguration.get(activity).hasPermanentMenuKey()
      val back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
      if (!menu && !back) {
        return true
      }
    }
    return false
  }

  /**
   * Text size is set in pixels converted from dp, and the measured width is truncated, not
   * rounded.
   */
  fun measuredTextWidth(text: String, dp: Float): Int {
    val p = Paint()
    p.textSize = dpToPx(dp).toFloat()
    return p.measureText(text).toInt()
  }

  fun getScreenWidth(): Int = screenWidth

  fun getScreenHeight(): Int = screenHeight

  fun getNavigationBarHeight(): Int = navigationBarHeight

  fun getStatusBarHeight(): Int = statusBarHeight

  /**
   * Sum of 80 dp and the status bar height: at density 3 with a 72 px bar this gives 312.
   */
  val feedPaddingTop: Int
    get() {
      return dpToPx(80) + statusBarHeight
    }
}
