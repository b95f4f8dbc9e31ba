package com.rentevio.android.nim.message.model

import java.io.Serializable

/**
 * @description 自定义消息类型
 */
interface CustomMessageShellContent : Serializable
