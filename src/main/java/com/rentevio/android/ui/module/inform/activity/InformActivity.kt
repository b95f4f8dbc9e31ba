/*
 * Runs a report screen where the user picks a reason, optionally types a detail and attaches
 * media, then submits a report about a feed, a user or a comment. The caller builds a Params and
 * starts the screen through newInstance. Reading the Params back from the intent decides which
 * target fields are sent, whether the channel picker is shown, and whether the extra tag reason
 * appears. The commit click checks that the needed choices are made, disables itself and shows
 * loading. It then either calls report directly or uploads the media first with
 * needUploadAndReport and passes the returned URLs to report. The selection flags in channels and
 * titleList and the media list in informMediasAdapter are the shared state that the grids, the
 * commit check and report all read.
 */
package com.rentevio.android.ui.module.inform.activity

import com.rentevio.android.ui.extensions.islandPath
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.ImageUploadCallback
import com.rentevio.android.http.request.gateway.ReportParams
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.inform.adapter.InformMediasAdapter
import com.rentevio.android.ui.mvp.ReportPresenter
import com.rentevio.android.ui.view.recyclerview.GridSpacingItemDecoration
import com.rentevio.android.ui.view.widget.FixedGridView
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.LoadingUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.glide.GlideEngine
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.Serializable

class InformActivity : BaseActivity() {

    /**
     * Registered with addPresenters in initViewData before any submit can happen, then used only
     * by report.
     */
    private val reportPresenter = ReportPresenter()
    /**
     * Fallback returned by intentParams when the extra is missing or is not a Params. Its type is
     * 0, so isFeed, isUser and isComment are all false.
     */
    private val params = Params()

    /**
     * Filled only for user reports. Each click keeps at most one entry selected, and both the
     * commit check and report read that entry.
     */
    internal val channels = arrayListOf<ReasonBean>()
    internal val titleList = arrayListOf<ReasonBean>()

    /**
     * Created lazily on first access, which is either initViewData or the medias getter. Its
     * listener opens the gallery picker on add and removes the item on delete.
     */
    internal val informMediasAdapter: InformMediasAdapter by lazy {
        InformMediasAdapter().apply {
            onClickListener = object : InformMediasAdapter.OnClickListener {
                override fun add() {
                    PermissionUtils.storagePermission(this@InformActivity, {
                        // Filters the picker by what is already attached: any video opens videos
                        // only, a non-empty list without video opens images only, and an empty
                        // list allows all. For example, one attached jpg gives ofImage.
                        var ofType = PictureMimeType.ofAll() //默认选择全部
                        if (this@InformActivity.medias.isNotEmpty()) {
                            for (media in this@InformActivity.medias) {
                                val isV = PictureMimeType.isHasVideo(media.mimeType)
                                if (isV) {
                                    ofType = PictureMimeType.ofVideo()
                                    break
                                }
                            }
                            if (ofType != PictureMimeType.ofVideo()) ofType = PictureMimeType.ofImage() //图片
                        }
                        // Hands the current list to the picker as pre-selected items. Because
                        // onResult replaces the adapter data with setData, the result is the whole
                        // new selection and not an addition to it.
                        val selectionMedia = this@InformActivity.medias
                        PictureSelector.create(this@InformActivity)
                            .openGallery(ofType)
                            .isCamera(false)
                            .isOpenStyleCheckNumMode(true) // 是否开启数字选择模式
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .maxSelectNum(4)
                            .isGif(true)
                            .selectionMedia(selectionMedia)
                            .maxVideoSelectNum(1)
                            .videoMinSecond(3)
                            .videoMaxSecond(60)
                            .forResult(object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: MutableList<LocalMedia>?) {
                                    // A null or empty result leaves the attached media unchanged.
                                    if (result.isNullOrEmpty()) {
                                        return
                                    }
                                    informMediasAdapter.setData(result)
                                }

                                override fun onCancel() {
                                }
                            })
                    }, PermissionUtils.galleryPermissionError(this@InformActivity))
                }

                override fun delete(media: LocalMedia) {
                    informMediasAdapter.remove(media)
                }
            }
        }
    }

    /**
     * A getter, so every read reflects the adapter's current list rather than a snapshot.
     */
    internal val medias get() = informMediasAdapter.getMedias()

    /**
     * Reads the extra again on every call and never stores it.
     */
    private fun intentParams(): Params {
        return intent.getSerializableExtra(KEY_PARAMS).let {
            if (it is Params) it else params
        }
    }

    override fun layoutContentResID() = R.layout.activity_inform

    override fun initViewBindClick() {
        // Validation order is the channel first (users only), then the reason. A failed check
        // shows a toast and returns before anything is disabled.
        findViewById<TextView>(R.id.commit)?.click {
            //检查频道是否选择
            if (intentParams().isUser) {
                var isCheck = false
                channels.forEach {
                    if (it.isSelect) {
                        isCheck = true
                    }
                }
                if (!isCheck) {
                    toast("请选择违规渠道")
                    return@click
                }
            }

            var isCheck = false
            for (i in titleList.indices) {
                if (titleList[i].isSelect) {
                    isCheck = true
                }
            }
            if (!isCheck) {
                ToastUtil.toast("请选择举报原因")
                return@click
            }

            // Disabled before the async work to block repeated submits. It is enabled again by
            // report's last callback or by the upload failure path.
            findViewById<TextView>(R.id.commit)?.isEnabled = false
            LoadingUtils.showLoading(findViewById<FrameLayout>(R.id.loadingLayout))
            // With no media, report runs with its defaults: an empty image list and an empty video
            // URL.
            if (medias.isEmpty()) {
                report()
            } else {
                //上传图片，成功后再调用上报接口
                needUploadAndReport()
            }
        }

        findViewById<ImageView>(R.id.back)?.click {
            onBackPressed()
        }

        findViewById<EditText>(R.id.contentText)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current character count against 150. This listener only displays the
                // count and does not enforce the limit.
                findViewById<TextView>(R.id.textCount)?.text = s.toString().length.toString() + "/150"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun initViewData() {
        addPresenters(reportPresenter)

        //渠道
        if (intentParams().isUser) {
            findViewById<LinearLayout>(R.id.layout_channel)?.visibility = View.VISIBLE
            channels.clear()
            channels.add(ReasonBean(1, "语聊", false))
            channels.add(ReasonBean(2, "私聊", false))
            channels.add(ReasonBean(3, "个人资料", false))
            channels.add(ReasonBean(4, "其他", false))
            // Single-choice grid. Each getView inflates a fresh row and ignores convertView. A
            // click clears every flag, sets the tapped one, and notifyDataSetChanged redraws all
            // the icons.
            findViewById<FixedGridView>(R.id.gridview_channel)?.adapter = object: BaseAdapter() {
                override fun getCount() = channels.size

                override fun getItem(position: Int) = position

                override fun getItemId(position: Int) = position.toLong()

                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val view = layoutInflater.inflate(R.layout.item_inform_titletext, parent, false)
                    val icon = view.findViewById<ImageView>(R.id.icon)
                    val reasonBean = channels[position]
                    if (reasonBean.isSelect) {
                        icon.setImageResource(R.drawable.item_inform_select)
                    } else {
                        icon.setImageResource(R.drawable.item_inform_normal)
                    }
                    view.findViewById<TextView>(R.id.text).text = reasonBean.reason
                    view.setOnClickListener { 
                        for (i in channels.indices) {
                            channels[i].isSelect = false
                        }
                        channels[position].isSelect = true
                        notifyDataSetChanged()
                    }
                    return view
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_channel)?.visibility = View.GONE
        }

        titleList.clear()
        titleList.add(ReasonBean(1, "广告营销", false))
        titleList.add(ReasonBean(2, "色情淫秽", false))
        titleList.add(ReasonBean(3, "恶意引战/人身攻击", false))
        titleList.add(ReasonBean(4, "欺诈/违法信息", false))
        // Reason id 5 exists only for feeds, so for users and comments the list has 5 entries with
        // ids 1 to 4 and 6.
        if (intentParams().isFeed) titleList.add(ReasonBean(5, "贴了不相关的Tag", false))
        titleList.add(ReasonBean(6, "其他", false))
        // Uses the same single-choice pattern as the channel grid, but over titleList.
        findViewById<FixedGridView>(R.id.textGridview).adapter = object : BaseAdapter() {
            override fun getCount() = titleList.size

            override fun getItem(position: Int) = position

            override fun getItemId(position: Int) = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = layoutInflater.inflate(R.layout.item_inform_titletext, parent, false)
                val icon = view.findViewById<ImageView>(R.id.icon)
                val reasonBean = titleList[position]
                if (reasonBean.isSelect) {
                    icon.setImageResource(R.drawable.item_inform_select)
                } else {
                    icon.setImageResource(R.drawable.item_inform_normal)
                }
                view.findViewById<TextView>(R.id.text).text = reasonBean.reason
                view.setOnClickListener {
                    for (i in titleList.indices) {
                        titleList[i].isSelect = false
                    }
                    titleList[position].isSelect = true
                    notifyDataSetChanged()
                }
                return view
            }
        }

        findViewById<RecyclerView4App>(R.id.imageRecyclerView)?.apply {
            // Four columns, which matches the picker's limit of 4 items, so every attachment fits
            // in one row.
            layoutManager = GridLayoutManager(this@InformActivity, 4)
            addItemDecoration(
                GridSpacingItemDecoration(4, 3.0f, 3.0f)
            )
            adapter = informMediasAdapter
        }

        LoadingUtils.initLoading(findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), findViewById<FrameLayout>(R.id.loadingLayout))
    }

    /**
     * Called either directly with the defaults or from the upload success path with uploaded URLs.
     * Exactly one of images or video_url is non-empty in the upload case.
     */
    private fun report(images: ArrayList<String> = arrayListOf(), video_url: String = "") {
        var channel_id = 0
        var channelString = ""
        if (intentParams().isUser) {
            // Takes the first selected channel. If none is selected, channel_id stays 0 and
            // channelString stays empty, which the commit check prevents for users.
            channels.firstOrNull { it.isSelect }?.let {
                channel_id = it.id
                channelString = it.reason
            }
        }
        var reasonString = ""
        val detail = findViewById<EditText>(R.id.contentText)?.text?.toString()?.trim() ?: ""
        var reason_id = 0
        // Keeps the last selected reason. Single selection means there is at most one, and
        // reason_id stays 0 if there is none.
        for (i in 0 until titleList.size) {
            if (titleList[i].isSelect) {
                reason_id = titleList[i].id
                reasonString = titleList[i].reason
            }
        }

        val feed = intentParams().feed
        val user = intentParams().userProfile
        val comment = intentParams().comment
        // Sets target_type to "3" for a feed, "2" for a user and "1" for a comment, and sends
        // channel only for users. If the type matches none of these, target_id and target_type
        // keep ReportParams' defaults.
        ReportParams().let { params ->
            if (intentParams().isFeed) {
                params.target_id = feed?.id ?: ""
                params.target_type = "3"
            } else if (intentParams().isUser) {
                params.target_id = user?.uid ?: ""
                params.target_type = "2"
                params.channel = channel_id
            } else if (intentParams().isComment) {
                params.target_id = comment?.id ?: ""
                params.target_type = "1"
            }
            params.reason_id = reason_id.toString()
            params.reason = reasonString
            params.detail = detail
            // Gson turns the list into a JSON array string, for example ["u1","u2"], or [] when no
            // images were uploaded.
            params.images_url = GsonUtils.instance.toJson(images)
            params.video_url = video_url

            // The first lambda handles success: it toasts, records tracking for the target type
            // and closes the screen. The second does nothing. The third hides loading and
            // re-enables the commit button.
            reportPresenter.report(params, {
                ToastUtil.toast("举报成功")
                if (intentParams().isFeed) {
                    GrowingIOTrackHelper.feedReport(feed, reasonString)
                } else if (intentParams().isUser) {
                    GrowingIOTrackHelper.user_report(user, reasonString, channelString)
                } else if (intentParams().isComment) {
                    // Comment reports also pass feed, which is whatever the caller put in Params
                    // and may be null.
                    GrowingIOTrackHelper.commentReport(feed, comment, reasonString)
                }
                // Closing goes through onBackPressed, so the overridden finish applies the fade.
                onBackPressed()
            }, {
            }, {
                LoadingUtils.hideLoading(findViewById<FrameLayout>(R.id.loadingLayout))
                findViewById<TextView>(R.id.commit)?.isEnabled = true
            })
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * 先上传图片或者视频, 成功后再调用上报接口
     */
    private fun needUploadAndReport() {
        // One video among the items is enough to treat the whole upload as a video upload.
        var isVideo = false
        for (media in medias) {
            val isV = PictureMimeType.isHasVideo(media.mimeType)
            if (isV) {
                isVideo = true
                break
            }
        }

        val list = mutableListOf<ComplexImage>()
        for (media in medias) { //放入列表，回上传图片
            list.add(
                ComplexImage(
                    media.islandPath
                )
            )
        }
        // The first argument is 2 when a video is present and 5 otherwise. All items are uploaded
        // in a single call.
        FileUploader.upload(if (isVideo) 2 else 5, list, false, object : ImageUploadCallback {
            override fun onSuccess(data: List<ComplexImage>) {
                // An empty result is handled as a failure, which restores the loading view and the
                // button instead of reporting with no media.
                if (data.isEmpty()) {
                    onFailed()
                    return
                }
                // Moves to the main thread because report reads and changes views.
                runOnUiThread {
                    val photoUrls: List<String> = data.map { it.downloadUrl }
                    val imageUrls = arrayListOf<String>()
                    var videoUrl = ""
                    if (isVideo) {
                        // In the video case, only the first URL is used as video_url and images
                        // stays empty. Otherwise, three uploaded photos give three image URLs and
                        // an empty video URL.
                        videoUrl = photoUrls[0]
                    } else {
                        imageUrls.addAll(photoUrls)
                    }
                    report(imageUrls, videoUrl)
                }
            }
            override fun onFailed() {
                runOnUiThread {
                    ToastUtil.toast(R.string.commonUploadFail)
                    LoadingUtils.hideLoading(findViewById<FrameLayout>(R.id.loadingLayout))
                    findViewById<TextView>(R.id.commit)?.isEnabled = true
                }
            }

            override fun onFinished() {
                runOnUiThread {
                }
            }

            override fun onProgress(index: Int) {}
        })
    }

    /**
     * isSelect is mutable so the grid click handlers can toggle selection in place.
     */
    data class ReasonBean(var id: Int, var reason: String, var isSelect: Boolean)

    /**
     * Serializable so it can travel as an intent extra. Java serialization also needs the feed,
     * userProfile and comment objects it holds to be serializable at runtime. Exactly one of the
     * is* flags is true when type is 1, 2 or 3.
     */
    class Params: Serializable {
        var type: Int = 0
        var feed: Feed? = null
        var userProfile: UserProfile? = null
        var comment: Comment? = null
        val isFeed: Boolean
            get() {
                return type == TYPE_FEED
            }
        val isUser: Boolean
            get() {
                return type == TYPE_USER
            }
        val isComment: Boolean
            get() {
                return type == TYPE_COMMENT
            }
        companion object {
            const val TYPE_FEED = 1
            const val TYPE_USER = 2
            const val TYPE_COMMENT = 3
        }
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Starts the activity and returns nothing. The params reach the screen only through the
         * KEY_PARAMS extra.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(context, InformActivity::class.java)
                    .putExtra(KEY_PARAMS, params)
            )
        }
    }
}
