/*
 * Checks that DbUtils saves and clears the login and that AppToken reflects it. Each test saves a
 * User, reads it back through DbUtils.getUser, and takes an empty uid as no saved login.
 */
package com.rentevio.android.data.db

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The saved login: DbUtils keeps it in the greenDAO cache table and AppToken holds it. */
@RunWith(RobolectricTestRunner::class)
class DbUtilsTest {

    @Test
    fun savedUserIsReadBackAndHeldByAppToken() {
        val user = User().apply {
            uid = "42"
            token = "token-42"
            // The IM account is filled in because the second test shows that a user without one
            // reads back as logged out.
            yunxin = User.Yunxin().apply {
                accid = "im-42"
                token = "im-token"
            }
        }
        DbUtils.instance.saveUser(user)
        assertEquals("token-42", DbUtils.instance.getUser().token)
        assertEquals("42", AppToken.instance.uid)
        assertTrue(AppToken.instance.isLogin)

        DbUtils.instance.clearUser()
        // After clearUser, getUser still returns a User, with an empty uid rather than null.
        assertEquals("", DbUtils.instance.getUser().uid)
    }

    @Test
    fun userWithoutImAccountReadsAsLoggedOut() {
        DbUtils.instance.saveUser(User().apply {
            uid = "7"
            token = "token-7"
        })
        // Saved without yunxin, the user is not read back, and getUser gives the empty one.
        assertEquals("", DbUtils.instance.getUser().uid)
    }
}
