package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 * @Description: 云信表情 参数 body
 */
class AddYunxinEmoticonParams : Serializable {
    /**
     * Every field defaults to an empty string or zero, so a value left unset still goes out in the
     * body rather than being omitted.
     */
    var emoticon: String = "" // string 可必填 表情id
    var digest : String = "" // string 可必填 原始图片md5
    var imageDigest : String = "" // string 可必填 表情指定尺寸md5
    var format : String = "" // string 可必填 文件类型
    var width : Int = 0
    var height : Int = 0
    var color : Int = 0
    var size :  Int = 0
}
