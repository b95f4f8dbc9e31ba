/*
 * Asks AMap for one high-accuracy location and writes the result into the activity's feedLocation
 * and location row. Privacy consent is reported to ServiceSettings first, and then the client is
 * built and started inside a try. Any Throwable from building or starting the client is printed
 * and swallowed, which leaves the progress bar showing.
 */
package com.rentevio.android.ui.module.feed.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.ServiceSettings
import com.rentevio.android.R
import com.rentevio.android.ui.application.IslandApplication

internal class LocationStartAction(private val activity: CreateFeedActivity) : () -> Unit {
    override fun invoke() {
        // Both privacy calls run before the AMapLocationClient is constructed.
        ServiceSettings.updatePrivacyShow(IslandApplication.instance, true, true)
        ServiceSettings.updatePrivacyAgree(IslandApplication.instance, true)
        try {
            val client = AMapLocationClient(activity.applicationContext)
            val option = AMapLocationClientOption()
            //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //可选，设置是否单次定位。默认是false
            option.isOnceLocation = true
            client.setLocationListener {
                val city = it.city
                // When the callback gives an empty city, nothing is updated and the progress bar
                // stays visible.
                if (city.isNotEmpty()) {
                    var cityName = it.city
                    // Drop the trailing "市" suffix from the city name
                    if (cityName.endsWith("市") && cityName.length > 1) {
                        cityName = cityName.subSequence(0, cityName.length - 1).toString()
                    }
                    activity.findViewById<ProgressBar>(R.id.locationProgressBar).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.locationContent).visibility = View.VISIBLE
                    activity.feedLocation.location_visible = 1
                    // Longitude comes first, so 116.4 and 39.9 are stored as "116.4,39.9".
                    activity.feedLocation.coordinates = it.longitude.toString() + "," + it.latitude
                    activity.feedLocation.country = it.country
                    activity.feedLocation.province = it.province
                    activity.feedLocation.city = cityName
                    activity.findViewById<TextView>(R.id.locationName).text = cityName
                    activity.findViewById<TextView>(R.id.locationName).setTextColor(Color.WHITE)
                    // The client is stopped only after a non-empty city has been applied.
                    client.stopLocation()
                    activity.findViewById<ImageView>(R.id.locationIcon).setImageResource(R.drawable.createfeed_location_press)
                }
            }
            client.startLocation()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}
