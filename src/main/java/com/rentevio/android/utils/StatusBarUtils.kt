/*
 * Makes an activity's status bar transparent with content drawn beneath it, then turns off light
 * status bar mode. lightMode tries a MIUI reflection hook, then a Flyme one, then the platform
 * flag, and stops at the first that succeeds. The vendor hooks catch every exception, so a missing
 * class or field only means falling through to the next step.
 */
package com.rentevio.android.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarUtils {

    fun statusBar(activity: Activity) {
        // transparent must run first: on API 23 and up with dark false, lightMode clears only the
        // light-bar bit from the visibility transparent has set, so its layout flags survive.
        transparent(activity)
        lightMode(activity, false)
    }

    private fun transparent(activity: Activity) {
        // On API 21 and up the translucent flag is cleared, and the window lays out behind the bar
        // and paints that bar's background itself, here transparent. Older versions fall back to
        // the translucent-status flag.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    // returns 1 for MIUI, 2 for Flyme, 3 for the stock API, 0 when nothing applied
    private fun lightMode(activity: Activity, dark: Boolean): Int {
        // Below API 19 nothing is changed and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(activity.window, dark)) {
                return 1
            }
            if (FlymeSetStatusBarLightMode(activity.window, dark)) {
                return 2
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // dark true replaces the whole visibility value, which drops flags such as
                // LAYOUT_STABLE set by transparent; dark false clears only the light-bar bit.
                if (dark) {
                    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                return 3
            }
        }
        return 0
    }

    private fun MIUISetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz = window.javaClass
            try {
                // If any of these reflective lookups fails it throws, result stays false, and
                // lightMode moves on to the Flyme hook.
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                extraFlagField.invoke(window, if (dark) darkModeFlag else 0, darkModeFlag)
                // On success lightMode returns before its platform step, so the platform light-bar
                // bit is set or cleared here as well.
                if (dark) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    val oldVis = window.decorView.systemUiVisibility
                    val newVis = oldVis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    window.decorView.systemUiVisibility = newVis
                }
                result = true
            } catch (e: Exception) {
            }
        }
        return result
    }

    private fun FlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The flag bit is a static field, read with a null receiver, while meizuFlags
                // belongs to each LayoutParams; OR sets the bit and AND with its inverse clears
                // only that bit.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                value = if (dark) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Assigning the edited params back to attributes is what makes the window apply
                // them.
                window.attributes = lp
                result = true
            } catch (e: Exception) {
            }
        }
        return result
    }

}
