package com.rentevio.android.http.request.gateway

import java.io.Serializable

/**
 * @Description: 离开公共空间俱乐部房间
 */
class ClubSpaceLeaveParams : Serializable
