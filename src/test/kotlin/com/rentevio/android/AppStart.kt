/*
 * Robolectric test that starts a local gateway server, then builds and sets up SplashActivity. It
 * advances the main looper until the splash starts its next activity and prints which screen that
 * was. The gateway is stopped in finally, even when setup throws.
 */
package com.rentevio.android

import android.os.Looper
import com.rentevio.android.ui.module.splash.activity.SplashActivity
import com.rentevio.stub.gateway.GatewayServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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
        val gateway = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
        // The value returned by start is printed as the port.
        println("Backend gateway stand-in on port ${gateway.start(BuildConfig.GATEWAY_PORT)}")
        try {
            println("Application: ${RuntimeEnvironment.getApplication().javaClass.name}")
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Splash routes after a 1.5 s coroutine delay, then on the main thread.
            var next = shadowOf(splash).nextStartedActivity
            // Up to 40 rounds of 100 ms advance the main looper clock by at most 4 s, well past
            // the 1.5 s delay. The real sleep also gives work on other threads time to run.
            for (i in 1..40) {
                if (next != null) break
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                next = shadowOf(splash).nextStartedActivity
            }
            println("Started ${splash.javaClass.name}; it went on to ${next?.component?.className ?: "no other screen"}")
        } finally {
            gateway.stop()
        }
    }
}
