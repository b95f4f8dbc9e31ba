package com.rentevio.android.http.request.gateway

import java.io.Serializable

class CardRecommendParams : Serializable{
    var latitude: String = ""  //	latitude	string	可必填	纬度
    var longitude: String = ""  //	longitude	string	可必填	经度
    /**
     * Starts empty, so a request with no uids sends an empty list rather than null.
     */
    var uids: ArrayList<String> = ArrayList()
}
