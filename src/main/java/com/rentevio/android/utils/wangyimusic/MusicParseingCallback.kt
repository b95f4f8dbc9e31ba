/*
 * A callback that receives a parsed Feed.MusicLink, which may be null.
 */
package com.rentevio.android.utils.wangyimusic

import com.rentevio.android.http.response.model.Feed

/**
 * 音乐解析回调
 */
interface MusicParseingCallback {

    fun onFinished(musicUnit: Feed.MusicLink?)

}
