package com.rentevio.android

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host, Robolectric, the way Android does: the manifest's Application
 * (IslandApplication), then the launcher, SplashActivity. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val startPath = listOf(
            "com.rentevio.android.ui.application.IslandApplication",
            "com.rentevio.android.ui.module.splash.activity.SplashActivity"
        )
        val missing = startPath.filter { runCatching { Class.forName(it) }.isFailure }
        if (missing.isNotEmpty()) {
            println("The start path is not in the build yet: ${missing.joinToString()} (README).")
            return
        }
        println("Application: ${RuntimeEnvironment.getApplication().javaClass.name}")
        @Suppress("UNCHECKED_CAST")
        val splash = Class.forName(startPath[1]) as Class<Activity>
        val activity = Robolectric.buildActivity(splash).setup().get()
        println("Started ${activity.javaClass.name}, finishing: ${activity.isFinishing}")
    }
}
