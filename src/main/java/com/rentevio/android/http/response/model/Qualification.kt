package com.rentevio.android.http.response.model

class Qualification {
    var canQuiz: Int? = 1
    var identity: Int? = 0
    var quizUrl: String? = ""
    /** Property form of isIdentity(), for callers that read it as a property. */
    val isIdentity: Boolean
        @JvmName("isIdentityValue") get() = isIdentity()
    /**
     * Only identity == 1 counts; null or any other value gives false.
     */
    fun isIdentity(): Boolean {
        return identity?.let { it == 1 }?: false
    }
}
