package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 * @Description: 加入公共空间俱乐部房间
 */
class ClubSpaceJoinParams: Serializable
