/*
 * Carries an error description; resultCode is readable only when built with the two-argument
 * constructor, otherwise reading it throws.
 */
package com.rentevio.android.http.exception

import kotlin.properties.Delegates

class ApiException(desc: String) : RuntimeException(desc) {
    constructor(resultCode: Int, desc: String) : this(desc) {
        this.resultCode = resultCode
    }

    var resultCode by Delegates.notNull<Int>()
}
