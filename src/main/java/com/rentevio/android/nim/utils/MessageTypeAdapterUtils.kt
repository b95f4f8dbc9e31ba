/*
 * Maps a message type through a table in the stored app config. A mapped value of 0, 10–12 or 20
 * applies only when the incoming type lies in 0–9, 10–19 or 20–29, and 999 always applies. Any
 * other value, a missing entry or a missing config leaves the type unchanged. With {15: 11},
 * adapter(15) gives 11, but with {5: 11}, adapter(5) stays 5.
 */
package com.rentevio.android.nim.utils

import com.rentevio.android.data.db.DbHelper

/**
 * 消息类型适配
 */
object MessageTypeAdapterUtils {
    fun adapter(messageType: Int) : Int {
        var resultMessageType = messageType
        try {
            val map = DbHelper.getAppConfig()?.messageTypeAdapters
            if (null != map && map.containsKey(messageType)) {
                // Reading the value as Number accepts any numeric type in the map, so 12.0 becomes
                // 12.
                val mappedType = (map.getValue(messageType) as Number).toInt()
                when (mappedType) {
                    0 -> {                              // 子类型为0，则仅网易IM 0-9的消息类型适配
                        if (messageType in 0..9) {
                            resultMessageType = mappedType
                        }
                    }
                    10, 11,12 -> {                      // 子类型为10-12，则仅网易IM 10-19的消息类型适配
                        if (messageType in 10..19) {
                            resultMessageType = mappedType
                        }
                    }
                    20 -> {                             // 子类型为20，则仅网易IM 20-29的消息类型适配
                        if (messageType in 20..29) {
                            resultMessageType = mappedType
                        }
                    }
                    999 -> {                            // 子类型为999，则无限适配
                        resultMessageType = mappedType
                    }
                    else -> {                           // 默认不适配
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a value that is not a Number, falls back to the original
            // type.
            e.printStackTrace()
        }
        return resultMessageType
    }
}
