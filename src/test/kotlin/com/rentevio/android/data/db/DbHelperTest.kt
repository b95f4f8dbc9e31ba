package com.rentevio.android.data.db

import android.app.QueuedWork
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** Settings DbHelper keeps through PreferenceUtils outlast the process, e.g. the user's consent. */
@RunWith(RobolectricTestRunner::class)
class DbHelperTest {

    @Test
    fun consentIsReadBackAfterARestart() {
        assertFalse(DbHelper.isCompliance())
        DbHelper.setCompliance(true)

        // A new start: pending writes reach the disk (as when the app stops) and the next read
        // loads the settings file afresh instead of the in-memory copy.
        QueuedWork.waitToFinish()
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)

        assertTrue(DbHelper.isCompliance())
    }
}
