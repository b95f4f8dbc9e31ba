/*
 * Decides whether a feed should open as a video and passes that choice, with the feed, to the
 * caller's callback. When only the id is known, the feed is fetched first through FeedPresenter. A
 * missing feed or a failed request shows a toast and closes the activity if it is a
 * RouterActivity. Otherwise the callback gets true only when the feed has a non-empty video URL.
 */
package com.rentevio.android.utils.island

import android.app.Activity
import com.rentevio.android.R
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.mvp.FeedPresenter
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.ToastUtil

object FeedDetailOrFeedWatcherManage {
    fun gotoNext(activity: Activity?, isOnlyHasFeedId: Boolean, feed:Feed, function: (goto_video:Boolean,Feed)-> Unit){
        if(isOnlyHasFeedId){
            // The fetched result is acted on only while AppUtils.isActivityIsLive accepts the
            // activity.
            FeedPresenter().feed(feed.id,{
                if (AppUtils.isActivityIsLive(activity)){
                    // A null result is treated as a deleted feed, and return@feed skips the
                    // callback.
                    if(it == null){
                        activity?.run {
                            ToastUtil.toast(R.string.feedAlreadyDelete)
                            if (this is RouterActivity) {
                                this.finish()
                            }
                        }
                        return@feed
                    }
                    if(it.video?.url.isNullOrEmpty()){
                        function(false,it)
                    }else{
                        function(true,it)
                    }

                }
            },{
                // Only an ApiException shows its message; any other error closes the
                // RouterActivity without a toast.
                if (it is ApiException) {
                    ToastUtil.toast(it.message)
                }
                if (activity != null && activity is RouterActivity) {
                    activity.finish()
                }
            })

        }else{
            // A null video, a null URL or an empty URL all pass false.
            if(feed.video != null && (feed?.video?.url?.isNotEmpty()?:false)){//有视频
                function(true,feed)
            }else{
                function(false,feed)
            }
        }

    }
}
