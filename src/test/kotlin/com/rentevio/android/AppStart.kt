package com.rentevio.android

import android.app.Activity
import com.rentevio.stub.gateway.GatewayServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the backend gateway stand-in where Config.default points (BuildConfig's gateway.*), then
 * the app in its host, Robolectric, the way Android does: the manifest's Application
 * (IslandApplication), then the launcher, SplashActivity; it prints the screen the app reaches.
 * Run by the README's start command only.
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
        val gateway = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
        println("Backend gateway stand-in on port ${gateway.start(BuildConfig.GATEWAY_PORT)}")
        try {
            println("Application: ${RuntimeEnvironment.getApplication().javaClass.name}")
            @Suppress("UNCHECKED_CAST")
            val splash = Robolectric.buildActivity(Class.forName(startPath[1]) as Class<Activity>).setup().get()
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)
            val next = shadowOf(splash).nextStartedActivity
            println("Started ${splash.javaClass.name}; it went on to ${next?.component?.className ?: "no other screen"}")
        } finally {
            gateway.stop()
        }
    }
}
