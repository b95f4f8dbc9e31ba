/*
 * Serializable place record holding administrative area names, an address, a selection flag and
 * coordinates.
 */
package com.rentevio.android.data.model

import com.amap.api.services.core.PoiItem
import com.rentevio.android.utils.LatLonData
import java.io.Serializable

data class SimpleLocation(
    var province: String = "",
    var city: String = "",
    var type: String = "",
    var district: String = "",
    var name: String = "",
    var address: String = "",
    var selected: Boolean = false,
    var latLon: LatLonData = LatLonData(0.0, 0.0),

    ): Serializable {

    companion object {

        /**
         * Copies province, city, district and snippet from an AMap PoiItem and joins city and
         * title with a space for name. type is set to an empty string, and selected and latLon
         * keep their defaults, so the coordinates stay 0.0, 0.0.
         */
        fun fromPoi(poi: PoiItem): SimpleLocation {
            return SimpleLocation(
                province = poi.provinceName,
                city = poi.cityName,
                type = "",
                district = poi.adName,
                name = poi.cityName + " " + poi.title,
                address = poi.snippet,
            )
        }

    }

}
