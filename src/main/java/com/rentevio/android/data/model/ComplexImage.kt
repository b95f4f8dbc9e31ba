/*
 * Holds one image's mutable fields, each defaulting to an empty string, zero or false, so an
 * instance can be created without arguments and filled in later.
 */
package com.rentevio.android.data.model

data class ComplexImage(
    var local : String = "",
    var uri : String = "",
    var width : Int = 0,
    var height : Int = 0,
    var md5 : String = "",
    var format : String = "",
    var objectKey : String = "",
    var itemFlag : Int = 0,
    var selected : Boolean = false,
    var type : Int = 0,
    var uploadUrl : String = "",
    var downloadUrl : String = ""
)
