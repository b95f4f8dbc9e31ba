/*
 * Checks how BaseResponseFunc4Gateway unwraps a gateway answer. JSON is parsed with the app's Gson
 * into a BaseResponse4Gateway whose data is a map, then passed to apply, which returns the data or
 * throws. The cases are a success, an error code, the 401 code, and a success without data.
 */
package com.rentevio.android.http.response

import com.google.gson.reflect.TypeToken
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.http.exception.DataNullException
import com.rentevio.android.utils.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

/** How every gateway answer is unwrapped before a presenter sees it. */
class BaseResponseFunc4GatewayTest {

    /**
     * The anonymous TypeToken keeps the generic type, so Gson builds a map for data.
     */
    private fun answer(json: String): BaseResponse4Gateway<Map<String, Any>> =
        GsonUtils.instance.fromJson(json, object : TypeToken<BaseResponse4Gateway<Map<String, Any>>>() {}.type)

    private fun unwrapFails(json: String): Throwable {
        try {
            BaseResponseFunc4Gateway<Map<String, Any>>().apply(answer(json))
        } catch (e: Throwable) {
            return e
        }
        // Reached only when apply returned normally. The throw after it is needed because fail's
        // declared return type does not tell the compiler that the function ends here.
        fail("no error for $json")
        throw AssertionError()
    }

    @Test
    fun okAnswerGivesItsData() {
        val data = BaseResponseFunc4Gateway<Map<String, Any>>().apply(answer("""{"ok":1,"data":{"uid":"7"}}"""))
        assertEquals("7", data["uid"])
    }

    @Test
    fun failedAnswersBecomeErrors() {
        val api = unwrapFails("""{"ok":0,"error":{"code":1002,"message":"captcha wrong"}}""") as ApiException
        assertEquals(1002, api.resultCode)
        assertEquals("captcha wrong", api.message)
        // Code 401 must map to exactly AuthException, not a subclass, since the classes are
        // compared directly.
        val auth = unwrapFails("""{"ok":0,"error":{"code":401,"message":"login again"}}""")
        assertEquals(AuthException::class.java, auth.javaClass)
        // ok 1 without data gives DataNullException rather than a null result.
        assertEquals(DataNullException::class.java, unwrapFails("""{"ok":1}""").javaClass)
    }
}
