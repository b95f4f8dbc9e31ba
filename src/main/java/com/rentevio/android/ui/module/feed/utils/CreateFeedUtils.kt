/*
 * Opens CreateFeedActivity, picking the launch parameters from the saved draft when there is one.
 * gotoCreateFeed reads the draft from DbHelper and checks its video, images and text fields in
 * that order. The video and image branches call newInstance directly, and the text-only and
 * no-draft branches go through openSelector. Each branch passes an empty media list and runs
 * callback right after the launch.
 */
package com.rentevio.android.ui.module.feed.utils

import android.content.Context
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.module.feed.activity.CreateFeedActivity
import com.luck.picture.lib.entity.LocalMedia

object CreateFeedUtils {

    fun gotoCreateFeed(context: Context, tag: Tag? = null, from: String, callback:() -> Unit = {}, cancel: () -> Unit = {}) {

        val localCacheFeed = DbHelper.getFeedDraft()
        if (localCacheFeed != null) {

            val selectList: ArrayList<LocalMedia> = arrayListOf()
            // A draft with a video wins over images and text, so a video draft always opens with
            // isImage false.
            if (localCacheFeed.video != null) {
                CreateFeedActivity.newInstance(context, CreateFeedActivity.Params().apply {
                    this.isImage = false
                    this.tag = tag
                    this.from = from
                }, selectList)
                callback()
            } else {
                  //图片的草稿
                if (!localCacheFeed.images.isNullOrEmpty()) {
                    //缓存的是图片帖，直接选过去
                    CreateFeedActivity.newInstance(context, CreateFeedActivity.Params().apply {
                        this.isImage = true
                        this.tag = tag
                        this.from = from
                    }, selectList)
                    callback()

                } else {
                    //缓存的是文字帖：文字超出200字或存在链接时不使用全类型选择
                    if (localCacheFeed.text.length > 200 || localCacheFeed.music_link != null || localCacheFeed.web_link != null) {
                        openSelector(context, tag, false, from, callback, cancel)
                    } else {
                        openSelector(context, tag, true, from, callback, cancel)
                    }
                }
            }

        } else {
            //正常发帖
            openSelector(context, tag, true, from, callback, cancel)
        }
    }


    /**
     * Launches as an image post with an empty media list, then runs callback.
     */
    private fun openSelector(context: Context, tag: Tag? = null, isAllTypeSelect: Boolean, from: String, callback:() -> Unit = {}, cancel:() -> Unit = {}) {

            CreateFeedActivity.newInstance(context, CreateFeedActivity.Params().apply {
                this.isImage = true
                this.tag = tag
                this.from = from
            }, arrayListOf())
            callback()

    }
}
