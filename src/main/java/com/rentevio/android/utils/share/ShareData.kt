/*
 * Marker type for share payloads, Serializable so each can be serialized.
 */
package com.rentevio.android.utils.share

import java.io.Serializable

interface ShareData : Serializable
