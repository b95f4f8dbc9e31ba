/*
 * Formats like counts into short strings with "k" and "w" suffixes and drives a like button.
 * initIslandTvCommentLove paints the icon and count, then installs a click listener throttled by
 * the shared lastClickTime. That listener calls islandTvOnClick, which plays the animation and, if
 * the item is not yet liked, posts the like through requestIslandTvLove. On success the shown
 * count goes up by one. The two feed helpers change a Feed's like_count and visitor.interact in
 * place.
 */
package com.rentevio.android.utils.island

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.mvp.IVideosPostAttitudesPresenter
import com.rentevio.android.utils.AnimationUtils
import com.rentevio.android.utils.IslandTvOffset
import com.rentevio.android.utils.ToastUtil

class LoveManager {

    /**
     * Zero gives an empty string. Exactly 1000 is matched first, so it gives "1.0k" instead of the
     * "1.1k" that the +100 formula would give. 1234 gives (1234+100)/1000.0 = 1.334, shown as
     * "1.3k". 20000 gives 20100/10000.0 = 2.01, shown as "2.01w". Counts from 1 to 999 go to the
     * else branch unchanged. The result is also written to text when text is not null.
     */
    fun handleLoveAllCount(count: Int,text: TextView?): String {
        var countS: String = count.toString() + ""

        countS =
                when {
                    count == 0 -> {
                        ""
                    }
                    Math.abs(count) == 1000 -> {
                        "1.0k"
                    }
                    Math.abs(count) in 1000..9899 -> {
                        String.format("%.1fk", (count + 100) / 1000.0)
                    }
                    Math.abs(count) > 9899 -> {
                        String.format("%.2fw", (count + 100) / 10000.0)
                    }
                    else -> {
                        count.toString()
                    }
                }
        text?.run {
            this.setText(countS + "")
        }
        return countS
    }

    /**
     * Follows the same rules as handleLoveAllCount, except zero gives "0" and no view is touched.
     */
    fun handleCount(count: Int): String {
        var countS: String = count.toString() + ""
        countS =
                when {
                    count == 0 -> {
                        "0"
                    }
                    Math.abs(count) == 1000 -> {
                        "1.0k"
                    }
                    Math.abs(count) in 1000..9899 -> {
                        String.format("%.1fk", (count + 100) / 1000.0)
                    }
                    Math.abs(count) > 9899 -> {
                        String.format("%.2fw", (count + 100) / 10000.0)
                    }
                    else -> {
                        count.toString()
                    }
                }
        return countS
    }
    /**
     * Gives the same output as the two-argument overload called with a null TextView.
     */
    fun handleLoveAllCount(count: Int): String {
        var countS: String = count.toString() + ""

        countS =
                when {
                    count == 0 -> {
                        ""
                    }
                    Math.abs(count) == 1000 -> {
                        "1.0k"
                    }
                    Math.abs(count) in 1000..9899 -> {
                        String.format("%.1fk", (count + 100) / 1000.0)
                    }
                    Math.abs(count) > 9899 -> {
                        String.format("%.2fw", (count + 100) / 10000.0)
                    }
                    else -> {
                        count.toString()
                    }
                }
        return countS
    }

    fun handlerCount(count: Int): String{
        return handleLoveAllCount(count,null)
    }

    /**
     * One timestamp is shared by every listener this instance installs. A click on any of them
     * within timeInterval ms of the last accepted click is dropped.
     */
    private   var lastClickTime: Long = 0
    private   val timeInterval = 500

    fun initIslandTvCommentLove(id: String,commentLoveCount:Int,loveOnClickParentLayout: View?,loveView: ImageView?,isLiked:Boolean,loveAnimaView:ImageView,countText: TextView?){
        // INVISIBLE hides a zero count but keeps its layout space.
        if(commentLoveCount == 0){
            countText?.setText("")
            countText?.setVisibility(View.INVISIBLE)
        }else{
            countText?.setText("" + handlerCount(commentLoveCount))
            countText?.setVisibility(View.VISIBLE)
        }
        loveView?.setImageResource(R.drawable.icon_feed_like_nor)
        loveView?.setAlpha(0.5f)
        countText?.setTextColor(Color.parseColor("#5fFFFFFF"))
        // The liked state replaces the default icon and alpha set just above.
        if (isLiked) {
            loveView?.setImageResource(R.drawable.icon_feed_like_ed)
            loveView?.setAlpha(0.85f)
            countText?.setTextColor(Color.parseColor("#dfFFFFFF"))
        }else{
            countText?.setTextColor(Color.parseColor("#dfFFFFFF"))
        }
        loveOnClickParentLayout?.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Only a click that comes more than 500 ms after the last accepted one updates the
            // timestamp and is handled.
            if (currentTime - lastClickTime > timeInterval) {
                lastClickTime = currentTime
                islandTvOnClick(id,loveView,loveAnimaView,countText, commentLoveCount,isLiked )
            }
        }
    }
    //点赞
    fun islandTvOnClick(
        id: String,
        loveView: ImageView?,
        loveAnimaView: ImageView?,
        countText:TextView?,
        commentLoveCount: Int,
        isLiked: Boolean
    ){
        // The animation plays on every handled click; an item that is already liked returns here,
        // before any request.
        AnimationUtils.loveAnimation(loveView, loveAnimaView,false,IslandTvOffset())
        if (isLiked) {
            return
        }
        // The icon switches to liked before the request finishes; the count changes only in the
        // success callback.
        loveView?.setImageResource(R.drawable.icon_feed_like_ed)
        loveView?.setAlpha(0.85f)
        var count = commentLoveCount
        countText?.setVisibility(View.VISIBLE)
        requestIslandTvLove(id, {
            // count starts from commentLoveCount, so a success shows that value plus one; 999
            // becomes 1000 and is shown as "1.0k".
            count += 1
            countText?.setText("" + handlerCount(count))
        }, {

        })


    }

    /**
     * Both branches add one to like_count, then interact is set to 1. The same Feed object is
     * changed and returned.
     */
    fun handlerfeedData(feed: Feed): Feed {
        if (feed.visitor.isDisliked) {
            feed.like_count += 1
        } else {
            feed.like_count += 1
        }
        feed.visitor.interact = 1
        return feed
    }

    /**
     * like_count drops by one only when visitor.isLiked is true; interact is reset to 0 in every
     * case.
     */
    fun handlerFeedData4CancelLike(feed: Feed): Feed {
        if (feed.visitor.isLiked) {
            feed.like_count -= 1
        }
        feed.visitor.interact = 0
        return feed
    }

    /**
     * failFunc runs before the error toast, and only an ApiException gets a toast with its
     * resultCode.
     */
    fun requestIslandTvLove(id: String, successFunc: () -> Unit, failFunc: () -> Unit) {
        IVideosPostAttitudesPresenter().postAttitudes("d", id, 1, {
            successFunc()
        }, {
            failFunc()
            if (it is ApiException) {
                ToastUtil.errorToast(it.message, it.resultCode)
            }
        })
    }
}
