package com.rentevio.android.utils

import java.io.Serializable

/** A place on earth in degrees. */
data class LatLonData(val latitude: Double, val longitude: Double) : Serializable
