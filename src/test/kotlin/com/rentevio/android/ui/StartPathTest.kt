package com.rentevio.android.ui

import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.splash.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start path: IslandApplication, then SplashActivity, which routes a first start to login. */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    @Test
    fun firstStartReachesLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
