/*
 * Hosts the screen for composing and publishing a feed post: text with @mentions, up to eight
 * images or one video, a music track or web link, a background image or two-color gradient, a
 * location, a visibility flag and one tag. Most editor state lives in MutableLiveData fields, and
 * the observers registered in initViewData redraw the views and call changeCanReport to restyle
 * the publish button. initViewData builds the adapters first, then restores a saved draft or
 * applies launch parameters, then applies the media passed in the intent. Leaving the screen goes
 * through saveDraft unless a publish already set isSaveDrift. Publishing goes through
 * reportFeedCheck, which may create the tag first, and then reportFeed, which snapshots the UI
 * with getNativeFeed.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.extensions.islandPath
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.ServiceSettings
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.FileUploader
import com.rentevio.android.http.request.gateway.CreateTagParams
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Feed.MusicLink
import com.rentevio.android.http.response.model.RealUser
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.activity.feed.CreateFeedChooseMuiscActivity
import com.rentevio.android.ui.adapter.feed.BackgroundAdapter
import com.rentevio.android.ui.adapter.feed.CreateFeedImageAdapter
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.FeedBgColorLineGradientColor
import com.rentevio.android.ui.extensions.canVerticalScroll
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.processSpan
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setComplexImage
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setImagePlaceholderSelf
import com.rentevio.android.ui.extensions.setMarginBottomPx
import com.rentevio.android.ui.module.island.activity.IslandChooseActivity
import com.rentevio.android.ui.module.user.utils.ait.AtManager
import com.rentevio.android.ui.module.user.utils.ait.TagSpanUtil
import com.rentevio.android.ui.mvp.CreateTagPresenter
import com.rentevio.android.ui.mvp.PresenterChecker
import com.rentevio.android.ui.view.imagewatcher.ImageWatcherKit
import com.rentevio.android.ui.view.recyclerview.GridSpacingItemDecoration
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.NameLengthFilter
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.ColorUtilsJava
import com.rentevio.android.utils.JavaUtil
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.island.ReportFeedUtils
import com.rentevio.android.utils.keyboardUtil.KeyboardHeightObserver
import com.rentevio.android.utils.keyboardUtil.KeyboardHeightProvider
import com.rentevio.android.utils.video.VideoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.math.max

import kotlinx.android.synthetic.main.activity_create_feed.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements KeyboardHeightObserver so onKeyboardHeightChanged receives keyboard heights; the
 * observer is registered in onResume and cleared in onPause.
 */
class CreateFeedActivity : BaseActivity(), KeyboardHeightObserver {

    /**
     * Built lazily on first access, which is the onCreate call in initViewBindClick; the listener
     * keeps the word counter current and turns a picked user into a styled span in the text field.
     */
    private val atManager by lazy {
        val atManager = AtManager(this, true)
        atManager.listener = object : CreateFeedAtTextChangeListener(atManager, this) {

            // show tip
            override fun afterTextChanged() {
                // Counts atManager.fullText rather than the field's raw text, so the limit is
                // measured on the text the manager tracks. For example, 1200 characters show
                // "300", exactly 1500 shows "0", and 1501 shows the over-limit message.
                val text = atManager.fullText
                if (text.length > 1500) {
                    tv_word_tip.text = "已超过最大限制"
                } else {

                    tv_word_tip.text = "${max(0, 1500 - text.length)}"
                }
            }

            // add rich span when at user success
            override fun onAtUserSuccess(startPos: Int, user: RealUser) {
                // The picked user's nickname is inserted as a foreground span that carries the
                // user, and the keyboard is shown again because picking a user may have moved
                // focus away.
                etThreadContent.processSpan(TagSpanUtil.ForegroundSpan(user.nickname,user))
                atManager.showKeyboard()
            }
        }
        atManager
    }

    /**
     * Current tag; change it through setTag so refreshTag redraws the tag chip and the hint. An
     * empty name means no tag is chosen.
     */
    private var tag = Tag()
    private lateinit var backgroundAdapter: BackgroundAdapter
    var isImage = false;
    /**
     * An empty string or null means no video; its observer toggles the video preview and
     * re-evaluates the publish button.
     */
    private var videoPath = MutableLiveData<String>("")
    /**
     * An empty MusicLink means nothing is attached. A non-empty url marks a music track, and an
     * empty url with a non-empty source_url marks a web link (see getNativeFeed and the
     * musicSelect observer).
     */
    private var musicSelect = MutableLiveData<MusicLink>(MusicLink())
    /**
     * Selected video items; its observer disables the image pickers while this list is non-empty
     * or a music track or link is set.
     */
    private var videoSelected = MutableLiveData<MutableList<LocalMedia>>(mutableListOf())
    var player: SimpleExoPlayer? = null
    /**
     * Default background images from the app config, fed to backgroundAdapter by its observer.
     */
    private var bgImages = MutableLiveData<MutableList<ComplexImage>>()

    /**
     * Location attached to the post; filled by the location client callback or a restored draft,
     * and read by getNativeFeed.
     */
    var feedLocation = Feed.Location()
    /**
     * 0 or 1, toggled by choosePublicVisible and written to Feed.public_visible.
     */
    private var publicVisible = 0
    /**
     * When true, the next tap on the custom-background tile opens the gallery; when false, the tap
     * re-applies the stored custom image instead.
     */
    private var isAgainSelectBg = true             //是否重新选择图片
    private var isAgainSelectColor = false      //是否重新选择实色

    /**
     * Background image currently applied; getNativeFeed reads its uri or local path whenever no
     * solid color is selected.
     */
    private var background = MutableLiveData<ComplexImage>(ComplexImage())

    private var textPositionIsLeft = MutableLiveData<Boolean>(true) //true左对齐,false居中

    private var textSizeIsSmall = MutableLiveData<Boolean>(true)    //true小字体

    /**
     * Controls whether the image grid is visible; chooseAddImage sets it from the selection size.
     */
    private var isShowImageRecyclerView = MutableLiveData<Boolean>(false)

    /**
     * Receives showImages as its backing list and is created in initViewData before any image can
     * be added.
     */
    lateinit var createFeedImageAdapter: CreateFeedImageAdapter
    private var imageWatcherKit: ImageWatcherKit? = null

    // 拖动排序图片，末尾的添加位在未选满时不参与排序
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Drag directions come from JavaUtil; the swipe flags are 0, so items can be reordered
            // but never swiped away.
            return makeMovementFlags(JavaUtil.itemTouchHelperDragFlags, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Both positions index showImages and realSelectImages alike, because the optional add
            // slot is always the last element of showImages.
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            val selectImages = realSelectImages.value
            val lastPosition = showImages.size - 1
            // The last entry of showImages is the empty "add" slot (empty local path) unless all 8
            // images are chosen, so a drag may move any item only when there is no slot; otherwise
            // neither end of the move may be that slot.
            if (!TextUtils.isEmpty(showImages[lastPosition].local) || (fromPosition != lastPosition && toPosition != lastPosition)) {
                // Swapping both lists keeps indices aligned. Posting realSelectImages makes its
                // observer rebuild showImages from the swapped list, so the two stay consistent
                // after the drag.
                Collections.swap(showImages, fromPosition, toPosition)
                Collections.swap(selectImages!!, fromPosition, toPosition)
                realSelectImages.postValue(selectImages)
                createFeedImageAdapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
            }
            // The move is reported to the adapter on the line above.
            return false
        }

        // Dragging starts on a long press, with no drag handle needed.
        override fun isLongPressDragEnabled(): Boolean = true

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    })

    lateinit var keyboardHeightProvider: KeyboardHeightProvider     //软键盘弹出监听

    var offsetValue = 0                 //软键盘弹出时底部显示的工具条距离底部高度偏移量

    private var isUseFirstImageBg = false       //是否使用第一张图片作为背景图

    private var isSaveDrift = false             //是否保存过草稿

    private var isSelectColor = false           //是否选择的实色
    /**
     * Holds the selected gradient as two color ints in config form (start, end); it is empty when
     * no color is chosen. initVideoPlay clears it, and getNativeFeed only writes a color
     * background while it has entries.
     */
    var reportColorList: ArrayList<Int> = arrayListOf()
    /**
     * HSV brightness (value) applied to the selected colors. The brightness seekbar maps progress
     * p to p/100 + 0.2, so progress 0 gives 0.2 and 60 gives 0.8. selectColorBrightBg maps it back
     * with value*100 - 20.
     */
    var nowColorBrightness = 0.5f
    /**
     * Fallback parameters (no tag, not image mode, empty from) used when the intent carries no
     * usable Params extra.
     */
    private val params = Params()
    /**
     * Each entry is a two-int color range; onClickColor's index arithmetic places these swatches
     * before the full palette.
     */
    private val recentColorList1: ArrayList<ArrayList<Int>> = arrayListOf() // 常用色列表
    /**
     * Filled by initBottonSheetDialog from the config palette, skipping empty ranges; list indices
     * match the order of the swatch views added there.
     */
    private val allColorList: ArrayList<ArrayList<Int>> = arrayListOf() // 所有颜色

    /**
     * Mirrors the text field through postValue from the TextWatcher, so the value lags the field
     * until the main thread runs the posted update.
     */
    var content = MutableLiveData("")
    /**
     * Only the images the user picked, in display order, at most eight.
     */
    var realSelectImages = MutableLiveData<MutableList<ComplexImage>>(mutableListOf())
    /**
     * Adapter list: realSelectImages plus one empty add slot when between one and seven images are
     * picked.
     */
    var showImages = arrayListOf<ComplexImage>()

    /**
     * Read from the intent on every call; a missing extra or one of another type falls back to the
     * default params.
     */
    private fun getCreateParams(): Params {
        val p = intent.getSerializableExtra(KEY_PARAMS)
        return (p as? Params) ?: params
    }

    private var presenter = CreateTagPresenter()

    /**
     * The launch tag, or an empty Tag when none was passed.
     */
    private fun getTagFrom(): Tag = getCreateParams().tag ?: Tag()

    /**
     * Every tag change goes through here so the chip, the delete button and the hint stay in sync.
     */
    private fun setTag(value:Tag){
        tag = value
        refreshTag()
    }

    override fun initViewBindClick() {
        atManager.onCreate()
    }
    /**
     * Wires every view, then restores a draft or applies launch defaults, then starts a one-shot
     * location request, and finally applies intent media and focuses the input.
     */
    override fun initViewData() {

        presenter.attachView(this)
        imageWatcherKit = ImageWatcherKit(this, true)

        // keyboardHeightProvider is lateinit and is used by onResume, onPause and onDestroy, so it
        // has to be created here.
        getKeyBroadHeight()

        rvCreateThreadAddImage?.apply {
            // A four-column grid with room for eight images. The delete callback removes the same
            // position from both lists, which is valid because the add slot always sits after the
            // real images.
            layoutManager = GridLayoutManager(this@CreateFeedActivity, 4)
            addItemDecoration(GridSpacingItemDecoration(4,3f, 3f))
            createFeedImageAdapter = CreateFeedImageAdapter(this@CreateFeedActivity,8, showImages) { position ->
                realSelectImages.value!!.run {
                    removeAt(position)
                    realSelectImages.postValue(this)
                }
                showImages.removeAt(position)
                createFeedImageAdapter.notifyDataSetChanged()
            }
            adapter = createFeedImageAdapter
            itemTouchHelper.attachToRecyclerView(this)
        }
        // Rounds the corners of both small background previews so the images and gradients painted
        // later are clipped to 10.
        ViewUtils.setClipViewCornerRadius(selectBgSmall, cornerRadius = 10)
        ViewUtils.setClipViewCornerRadius(selectBgSmall2, cornerRadius = 10)
        selectBgSmall?.setComplexImage(
            ComplexImage(),
            8,
            false,
            R.drawable.createfeed_selectbg_custom,
            R.drawable.createfeed_selectbg_custom
        )
        selectBgSmall2?.setComplexImage(
            ComplexImage(),
            8,
            false,
            R.drawable.createfeed_selectbg_custom,
            R.drawable.createfeed_selectbg_custom
        )
        // The second preview forwards to the first and then shows the hide-keyboard control, which
        // the first preview's handler hides.
        selectBgSmall2?.setOnClickListener {
            selectBgSmall.performClick()
            hideKeyStord?.visibility = View.VISIBLE
        }
        // Hides the keyboard and opens the background sheet in its collapsed state; its callback
        // keeps selectColorLayout visible while the sheet is not hidden.
        selectBgSmall?.setOnClickListener {
            hideSoftKeyboard()
            selectColorLayout.visibility = View.VISIBLE
            hideKeyStord?.visibility = View.GONE
            val bh = BottomSheetBehavior.from(bottomSheetBehaviorLayout)
            bh.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        rvCreateThreadBackground?.run {
            layoutManager = GridLayoutManager(this@CreateFeedActivity, 5)
            backgroundAdapter = BackgroundAdapter().apply {
                // Called when a default background is tapped. It shows the image layer without the
                // extra shape, applies the image by its uri, and sets the flags so the next
                // custom-tile tap re-opens the gallery and the next color tap re-applies the
                // stored color.
                callback = {
                    isUseFirstImageBg = false
                    showBGImageOrColor(CustomBgImage)
                    setRootBg(it, it.uri)
                    setSelectImage(it)
                    isAgainSelectBg = false
                    isAgainSelectColor = true
                }
                // On the color tile: if a color was already chosen and isAgainSelectColor is set,
                // that color is re-applied directly. Otherwise the sheet opens, and when no color
                // is chosen yet, the most recent color is preselected, or the first palette entry
                // if there are no recent ones.
                selectColorBgCallBack = {
                    isUseFirstImageBg = false
                    if (reportColorList.size != 0 && isAgainSelectColor) {
                        // reportColorList holds config-form ints that ColorUtils.longToColorString
                        // turns into color strings before parsing; only the start color is
                        // brightened before painting.
                        var colorStart = Color.parseColor(ColorUtils.longToColorString(reportColorList[0].toLong()))
                        val colorEnd = Color.parseColor(ColorUtils.longToColorString(reportColorList[1].toLong()))
                        backgroundAdapter.setSelectColor(colorStart, colorEnd, nowColorBrightness)
                        showBGImageOrColor(CustomColorBg)
                        colorStart = ColorUtils.color2Brights(colorStart, nowColorBrightness)
                        setBgColor(colorStart,colorEnd)
                        isAgainSelectColor = false
                    } else {
                        selectColorLayout.visibility = View.VISIBLE
                        val behavior = BottomSheetBehavior.from(bottomSheetBehaviorLayout)
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        if (reportColorList.size == 0) {
                            if (recentColorList1.size > 0) {
                                onClickColor(true, recentColorList1.size - 1)
                            } else if (allColorList.size > 0) {
                                onClickColor(false, 0)
                            }
                        }
                    }
                }
                // A tile without a local path, or one tapped while isAgainSelectBg is true, opens
                // the gallery for a new custom background. Otherwise the stored custom image is
                // re-applied and both flags are set so the next tap on either tile goes back to
                // choosing.
                selectCustomBgCallBack = fun(clickImage: ComplexImage) {
                    isUseFirstImageBg = false
                    if (TextUtils.isEmpty(clickImage.local)) {
                        PermissionUtils.galleryPermission(
                            activity = this@CreateFeedActivity,
                            success = CreateFeedOpenGalleryBackground(this@CreateFeedActivity),
                            fail = PermissionUtils.galleryPermissionError(this@CreateFeedActivity)
                        )
                    } else if (isAgainSelectBg) {
                        PermissionUtils.galleryPermission(
                            activity = this@CreateFeedActivity,
                            success = CreateFeedOpenGalleryBackground(this@CreateFeedActivity),
                            fail = PermissionUtils.galleryPermissionError(this@CreateFeedActivity)
                        )
                    } else {
                        showBGImageOrColor(CustomImageShape)
                        setRootBg(clickImage, clickImage.local)
                        setSelectImage(clickImage)
                        backgroundAdapter.setSelectedBackground(clickImage.local)
                        isAgainSelectBg = true
                        isAgainSelectColor = true
                    }
                }
                adapter = this
            }
        }

        // Keeps the soft keyboard opening on focus; the refresh layout is used only as a spinner
        // with a 200dp end offset and never as pull-to-refresh.
        etThreadContent?.showSoftInputOnFocus = true
        swipeRefreshLayout?.setProgressViewEndTarget(false, ScreenUtils.dpToPx(200))
        swipeRefreshLayout?.isEnabled = false
        swipeRefreshLayout?.isRefreshing = false
        // An empty listener makes the loading overlay consume taps so the views under it cannot be
        // used.
        loadingLayout?.setOnClickListener { }

        // Image mode allows 5000 characters; initVideoPlay replaces this with a 400-character
        // filter, and refreshMedias sets 5000 again in image mode.
        etThreadContent?.filters = arrayOf<InputFilter>(NameLengthFilter(5000, toast = "字数超过5000"))
        // Each edit is posted to content and forwarded to atManager in the same three phases,
        // which lets the manager keep mention spans in step with the text.
        etThreadContent?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                content.postValue(s.toString())
                atManager.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                atManager.beforeTextChanged(s,start,count,after)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                atManager.onTextChanged(s,start,before,count)
            }
        })
        // Returning true from checkInput consumes the key, so Enter is blocked at the start of the
        // text and wherever it would make three newlines in a row.
        etThreadContent?.setOnKeyListener { _, keyCode, event ->
            checkInput(keyCode, event)
        }
        // A custom link movement method so spans in the text can react to taps.
        etThreadContent?.movementMethod = CustomLinkMovementMethod.getInstance(null)

        // content, videoPath, musicSelect and realSelectImages all call changeCanReport, so the
        // button style follows whichever of them changes last.
        content.observe(this) {
            changeCanReport()
        }
        videoPath.observe(this) {
            mrflSingleImage?.visibility = if (TextUtils.isEmpty(it)) View.GONE else View.VISIBLE
            changeCanReport()
        }
        // The attachment block shows only when source_url is set. With an empty url it renders a
        // web link (logo, title, default music placeholder, artist and play hidden); otherwise a
        // track (cover, name, artist, play button).
        musicSelect.observe(this) {
            musicLayout?.visibility = if (TextUtils.isEmpty(it.source_url)) View.GONE else View.VISIBLE
            ablums.setImage(
                if (TextUtils.isEmpty(it.url)) it.logo_url else it.cover,
                false,
                2,
                ImageView.ScaleType.CENTER_CROP,
                if (TextUtils.isEmpty(it.url)) R.drawable.default_music else R.drawable.defalut_url,
                if (TextUtils.isEmpty(it.url)) R.drawable.default_music else R.drawable.defalut_url
            )
            musicName?.text = if (TextUtils.isEmpty(it.url)) it.title else it.name
            musicArtist?.text = if (TextUtils.isEmpty(it.url)) it.source_url else it.artist
            musicArtist?.visibility = if (TextUtils.isEmpty(it.url)) View.GONE else View.VISIBLE
            musicPlay?.visibility = if (TextUtils.isEmpty(it.url)) View.GONE else View.VISIBLE
            changeCanReport()
        }
        // Re-evaluated only when videoSelected posts, so it reads the music state as it stands at
        // that moment.
        videoSelected.observe(this) {
            if (it.size > 0 || !TextUtils.isEmpty(musicSelect.value?.url) || !TextUtils.isEmpty(musicSelect.value?.source_url)) {
                chooseImage?.alpha = 0.15f
                chooseImage?.isEnabled = false
                chooseImage2?.alpha = 0.15f
                chooseImage2?.isEnabled = false
            } else {
                chooseImage?.alpha = 1f
                chooseImage?.isEnabled = true
                chooseImage2?.alpha = 1f
                chooseImage2?.isEnabled = true
            }
        }
        textPositionIsLeft.observe(this) {
            etThreadContent?.run {
                gravity = if (it) {
                    Gravity.START or Gravity.TOP
                } else {
                    Gravity.CENTER_HORIZONTAL or Gravity.TOP
                }
            }
        }
        isShowImageRecyclerView.observe(this) { isShow ->
            rvCreateThreadAddImage?.visibility = if (isShow) View.VISIBLE else View.GONE
        }


        // Rebuilds the adapter list and appends one empty add slot when between one and seven
        // images are picked. For example, 3 images give 4 entries, 8 give 8 and 0 give 0.
        realSelectImages.observe(this) { list ->
            var currentList = mutableListOf<ComplexImage>()
            for (localMedia in list) {
                currentList.add(localMedia)
            }
            if (currentList.size != 0 && currentList.size != 8) {
                currentList.add(ComplexImage())
            }
            showImages.clear()
            showImages.addAll(currentList)
            createFeedImageAdapter.notifyDataSetChanged()
            changeCanReport()
        }
        bgImages.observe(this) {
            backgroundAdapter.setData(it)
        }

        // Small text is 14sp and large is 21sp. The zero-delay timer runs the caret move and the
        // scroll-to-bottom on a later main-thread pass, after the new size has been laid out.
        textSizeIsSmall.observe(this) { small ->
            etThreadContent?.run {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, if (small) 14.0f else 21.0f)
            }
            Observable.timer(0, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    etThreadContent?.setSelection(etThreadContent?.length() ?: 0)
                    // 999999 is just a value larger than any content height, so the view scrolls
                    // to its end.
                    nestedScrollView?.fling(999999)
                    nestedScrollView?.smoothScrollTo(0, 999999)
                }
        }
        // Default backgrounds come from the app config and are wrapped as ComplexImage values for
        // the background grid.
        val config = DbHelper.getAppConfig()
        val images = mutableListOf<ComplexImage>()
        (0 until config.defaultFeedBackgrounds.size ).forEach {
            images.add(ComplexImage("",config.defaultFeedBackgrounds[it],0,0))
        }
        bgImages.postValue(images)

        // Listeners and the color sheet are set up before the draft is restored, because restoring
        // touches views that these steps configure.
        setListener()
        firstShowTipDialog()
        initBottonSheetDialog()

        // A draft restores text, mentions, images, video, music or link, tag, background, location
        // and visibility; without one, the launch tag is used and the first image becomes the
        // background.
        val draftNFeed = DbHelper.getFeedDraft()

        if (draftNFeed != null) {
            val text = draftNFeed.text
            if (!text.isNullOrEmpty()) {
                etThreadContent?.setText(text)
                etThreadContent?.setSelection(text.length)
            }
            // The mentions are restored after the text, and afterTextChanged is called directly so
            // the counter reflects the restored text straight away.
            atManager.setAtUsers(draftNFeed.at_users)
            atManager.listener?.afterTextChanged()
            // Draft images hold only a url, so each is wrapped as a LocalMedia with that url as
            // both paths before going through the same path as freshly picked media.
            val list = mutableListOf<LocalMedia>()
            for (image in draftNFeed.images) {
                var localMedia = LocalMedia().apply {
                    path = image.url
                    androidQToPath = image.url
                }
                list.add(localMedia)
            }
            if (list.isNotEmpty()) {
                chooseAddImage(list as ArrayList<LocalMedia>?)
            }
            val video = draftNFeed.video
            if (video != null) {
                // initVideoPlay resets music and the background, so a restored video replaces
                // those choices in the UI; the music and link restored below are posted
                // afterwards.
                initVideoPlay(video.url, video.width, video.height)
            }
            val music = draftNFeed.music_link
            if (music != null) {
                musicSelect.postValue(music)
            }
            val web_link = draftNFeed.web_link
            // A web link is carried in musicSelect as a MusicLink with an empty url and the link's
            // url in source_url, the same form getNativeFeed turns back into a WebLink. With
            // postValue, the last value posted before the main thread runs is the one observers
            // see.
            if (web_link != null) {
                musicSelect.postValue(MusicLink().apply {
                    logo_url = web_link.logo_url
                    summary = web_link.summary
                    title = web_link.title
                    source_url = web_link.url
                })
            }
            val tags = draftNFeed.tags
            // A launch tag that is missing from the draft is added only if the draft has no tag.
            // For example, with draft tags [A] and launch tag B, a limit toast is shown and A is
            // kept.
            if (!getTagFrom().name.isNullOrEmpty() && !tags.any { it.name == getTagFrom().name }) {
                if (tags.size >= 1) {
                    toast("最多选择1个符合的#")
                } else {
                    tags.add(getTagFrom())
                }
            }
            if (tags.isNotEmpty()) setTag(tags.first())
            else refreshTag()

            isUseFirstImageBg = false
            // 草稿背景赋值
            val draftColor = draftNFeed.background.color
            if (!draftColor.isNullOrEmpty()) {
                restoreDraftColor(draftColor)
            } else {
                chooseBg(draftNFeed.background.image.url)
            }
            // 草稿地址赋值
            val location = draftNFeed.location
            // The draft location is shown at once, so the spinner is hidden without waiting for
            // the location client.
            locationProgressBar.visibility = View.GONE
            locationContent.visibility = View.VISIBLE
            feedLocation = location
            if (location.isLocationVisible) {
                locationName.text = location.city
                locationName.setTextColor(Color.WHITE)
                locationIcon.setImageResource(R.drawable.createfeed_location_press)
            }
            //草稿公开度赋值
            val publicVisible = draftNFeed.public_visible
            // The unselected look is applied first and switched to selected only when the stored
            // value is 1, so any other value shows as off.
            publicVisibleIcon.setImageResource(R.drawable.createfeed_location_normal)
            publicVisibleName.setTextColor(Color.parseColor("#8fffffff"))
            this.publicVisible = publicVisible.toInt()
            if (this.publicVisible == 1) {
                publicVisibleIcon.setImageResource(R.drawable.createfeed_location_press)
                publicVisibleName.setTextColor(Color.WHITE)
            }

        } else {
            // With no draft, the first chosen image becomes the background (see
            // changeFirstImageBg).
            setTag(getTagFrom())
            isUseFirstImageBg = true
        }

        //高德初始化需要隐私协议
        ServiceSettings.updatePrivacyShow(IslandApplication.instance, true, true)
        // The location SDK requires privacy consent to be reported before the client is
        // constructed. Construction and start are wrapped because they can throw, and a failure
        // only logs the stack trace.
        ServiceSettings.updatePrivacyAgree(IslandApplication.instance, true)
        try {
            val client = AMapLocationClient(IslandApplication.instance)
            val option = AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                isOnceLocation = true
            }
            client.setLocationOption(option)
            // One-shot, high-accuracy request. Null results and empty cities are ignored. A
            // trailing suffix character is removed from the city unless it is the only character.
            // Coordinates are stored as "longitude,latitude".
            client.setLocationListener {
                if (it == null)
                    return@setLocationListener
                var city = it.city
                if (city.isNullOrEmpty())
                    return@setLocationListener
                if (city.endsWith("市") && city.length > 1) {
                    city = city.subSequence(0, city.length - 1).toString()
                }
                locationProgressBar.visibility = View.GONE
                locationContent.visibility = View.VISIBLE
                feedLocation.coordinates = it.longitude.toString() + "," + it.latitude.toString()
                feedLocation.country = it.country
                feedLocation.province = it.province
                feedLocation.city = city
            }
            client.startLocation()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }



        // Intent media is applied last, so in image mode it adds to images restored from a draft,
        // and in video mode it goes through initVideoPlay.
        isImage = getCreateParams().isImage
        val argsMedias = intent.getParcelableArrayListExtra<LocalMedia>(KEY_MEDIAS)
        refreshMedias(argsMedias ?: arrayListOf())

        // The click on selectColorLayout hides the bottom sheet. delay(0) lets that click finish
        // on the main thread before the input type is reset and the text field is focused again.
        hideKeyStord.click {
            selectColorLayout.performClick()
            addJob(GlobalScope.launch(Dispatchers.Main) {
                delay(0)
                backgroundAdapter.selectInputType = -1
                CreateFeedFocusInput(this@CreateFeedActivity).invoke()
            })
        }

        //显示键盘
        addJob(GlobalScope.launch(Dispatchers.Main) {
            // Waits 200 ms before focusing and showing the keyboard, so the request runs after the
            // first layout pass.
            delay(200)
            etThreadContent.requestFocus()
            showSoftKeyboard(etThreadContent)
        })
    }

    /**
     * Only key-down Enter is inspected. It is refused at position 0 and wherever two newlines
     * already sit right before the caret, on both sides of it, or right after it. For example,
     * with "ab\n\n" and the caret at the end, Enter is consumed.
     */
    private fun checkInput(keyCode: Int, event: KeyEvent): Boolean {
        etThreadContent?.let { et ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        val select = et.selectionStart
                        if (select == 0) return true
                        val pre = checkN(et.text, select - 2)
                        val last = checkN(et.text, select - 1)
                        val atSelect = checkN(et.text, select)
                        val end = checkN(et.text, select + 1)
                        if (pre && last) return true
                        if (last && atSelect) return true
                        if (atSelect && end) return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Indices outside the text count as not a newline, so checks near either end of the text never
     * throw.
     */
    private fun checkN(editable: Editable?, index: Int): Boolean {
        if (editable == null) return false
        if (index < 0 || index >= editable.length) return false
        return editable.subSequence(index, index + 1).toString() == "\n"
    }

    /** 草稿实色背景赋值，格式与 getNativeFeed 写入的 "<first>-<second>" 一致 */
    private fun restoreDraftColor(value: String) {
        // Strings that do not match leave the current color untouched. For example, "-123--456"
        // yields -123 and -456. Digits outside the Int range make toInt throw.
        val match = Regex("^(-?\\d+)-(-?\\d+)$").find(value) ?: return
        reportColorList.clear()
        reportColorList.add(match.groupValues[1].toInt())
        reportColorList.add(match.groupValues[2].toInt())
        val color1 = Color.parseColor(ColorUtils.longToColorString(reportColorList[0].toLong()))
        val color2 = Color.parseColor(ColorUtils.longToColorString(reportColorList[1].toLong()))
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(color1, hsv)
        // The first color's HSV value becomes the brightness, which is how getNativeFeed's
        // pre-brightened first color is read back.
        nowColorBrightness = hsv[2]
        showBGImageOrColor(CustomColorBg)
        setBgColor(color1, reportColorList[1])
        backgroundAdapter.setSelectColor(color1, color2, nowColorBrightness)
    }

    /**
     * Applies the path as background only while the first-image background mode is still active.
     */
    private fun changeFirstImageBg(localPath: String) {
        if (isUseFirstImageBg) {
            chooseBg(localPath)
        }
    }

    /**
     * All choose buttons are shown again before the mode-specific branch; initVideoPlay hides them
     * again for video.
     */
    fun refreshMedias(medias: ArrayList<LocalMedia>?) {
        showImageLayout.visibility = View.VISIBLE
        customImageBg.visibility = View.VISIBLE
        chooseMusic.visibility = View.VISIBLE
        chooseImage.visibility = View.VISIBLE
        selectBgSmall.visibility = View.VISIBLE
        chooseMusic2.visibility = View.VISIBLE
        chooseImage2.visibility = View.VISIBLE
        selectBgSmall2.visibility = View.VISIBLE
        if (isImage) {
            pvVideo.visibility = View.GONE
            etThreadContent?.filters = arrayOf<InputFilter>(NameLengthFilter(5000, toast = "字数超过5000"))
            // Only restyles the button; the enabled state is updated later by changeCanReport
            // through the observers.
            setIsCanReport(false)
            if (!medias.isNullOrEmpty()) {
                chooseAddImage(medias)
                val path = medias[0].islandPath
                changeFirstImageBg(path)
            } else {
                // With no media in image mode, the first default background is clicked after 200
                // ms, which gives the background grid time to receive its data.
                if (isUseFirstImageBg) {
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(200)
                        backgroundAdapter.onClickFirstBg()
                    }
                }
            }
        } else {
            if (!medias.isNullOrEmpty()) {
                showBGImageOrColor(CustomImageShape)
                // Only the first medium is used as the video; its width and height choose the
                // resize mode.
                initVideoPlay(medias[0].islandPath,medias[0].width,medias[0].height)
            }
        }
    }

    /**
     * Switches the screen into video mode. It hides the background, music and image controls,
     * drops any color and music, limits text to 400 characters, and starts a muted player that
     * loops the file. Width divided by height above 0.75 uses fit; otherwise fixed height. For
     * example, 1080x1920 gives 0.5625 and fixed height, and a zero dimension gives fit.
     */
    private fun initVideoPlay(url: String?, w: Int, h: Int){
        pvVideo.visibility = View.VISIBLE
        customImageBg.visibility = View.GONE
        chooseMusic.visibility = View.GONE
        chooseImage.visibility = View.GONE
        selectBgSmall.visibility = View.GONE
        chooseMusic2.visibility = View.GONE
        chooseImage2.visibility = View.GONE
        selectBgSmall2.visibility = View.GONE
        isSelectColor = false
        reportColorList.clear()
        background.postValue(ComplexImage())
        musicSelect.postValue(MusicLink())
        etThreadContent?.filters = arrayOf<InputFilter>(NameLengthFilter(400, toast = "字数超过400"))
        videoPath.postValue(url)
        val context = this
        // A new player is built on every call; the field keeps the latest one, which onDestroy
        // releases.
        player = SimpleExoPlayer.Builder(context).build()
        player?.repeatMode = Player.REPEAT_MODE_ONE
        player?.playWhenReady = true
        player?.volume = 0F
        val dataSourceFactory =
            DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.rentevio.android"))
        val videoSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(url))
        player?.prepare(videoSource)
        pvVideo.player = player
        pvVideo.hideController()
        pvVideo.useController = false
        pvVideo.controllerHideOnTouch = false
        pvVideo.useArtwork = false
        if (h == 0 || w == 0) {
            pvVideo.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else {
            if (w.toDouble() / h > 3.0/4.0) {
                pvVideo.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            } else {
                pvVideo.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            }
        }
        setIsCanReport(true)
    }

    /**
     * Choosing is disabled while a tag is set, and delete is offered instead. The hint is a random
     * entry from the tag's wording list, or a default when the list is empty.
     */
    private fun refreshTag(){
        val hasTag = !tag.name.isNullOrEmpty()
        btn_choose_tag?.isEnabled = !hasTag
        view_tag_color?.radius(1)
        view_tag_color?.setBackgroundColor(if(hasTag) tag.getColorInt() else ResourceUtils.getColor(R.color.white_70))
        tv_tag_name?.text = if(hasTag) tag.name else "选择要发布的岛"
        tv_tag_name?.setTextColor(ResourceUtils.getColor(R.color.white_70))
        tv_tag_name?.requestLayout()
        btn_tag_delete?.visibility = if(hasTag) View.VISIBLE else View.GONE
        icon_choose_tag_arrow?.visibility = if(hasTag) View.GONE else View.VISIBLE

        val ti = tag.wording
        if (!ti.isNullOrEmpty()) {
            etThreadContent?.hint = ti[Random().nextInt(ti.size)]
        } else {
            etThreadContent?.hint = "自由平等的表达、记录真实的自己…"
        }
    }

    /**
     * Builds the background sheet: image and color tabs, a palette swatch per config color range,
     * a hue seekbar and a brightness seekbar. The sheet starts hidden, and the dimmed overlay both
     * follows and controls its hidden state.
     */
    private fun initBottonSheetDialog() {
        val behavior = BottomSheetBehavior.from(bottomSheetBehaviorLayout)
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(p0: View, p1: Int) {
                if (p1 == BottomSheetBehavior.STATE_HIDDEN) {
                    selectColorLayout.visibility = View.GONE
                } else {
                    selectColorLayout.visibility = View.VISIBLE
                }
            }

            override fun onSlide(p0: View, p1: Float) {
            }
        })
        selectColorLayout.setOnClickListener {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // An empty listener stops taps on the sheet from reaching the overlay, which would hide
        // it.
        bottomSheetBehaviorLayout.setOnClickListener { }
        changeDialogImage.setOnClickListener {
            changeDialogImage.setTextColor(Color.parseColor("#cfffffff"))
            changeDialogColor.setTextColor(Color.parseColor("#8fffffff"))
            imageDialogLayout.visibility = View.VISIBLE
            colorDialogLayout.visibility = View.GONE
        }
        changeDialogColor.setOnClickListener {
            changeDialogImage.setTextColor(Color.parseColor("#8fffffff"))
            changeDialogColor.setTextColor(Color.parseColor("#cfffffff"))
            imageDialogLayout.visibility = View.GONE
            colorDialogLayout.visibility = View.VISIBLE
        }
        // Ranges of size 0 are skipped, so every entry in allColorList has at least one element.
        // Swatch rendering reads index 1 as well.
        allColorList.clear()
        val colorList = DbHelper.getAppConfig().defaultFeedBackgroundColors
        for (i in colorList.indices) { // 过滤掉长度为0的颜色范围
            if (colorList[i].size > 0) {
                allColorList.add(colorList[i])
            }
        }
        // Each swatch is 32dp with 6dp padding and a 16dp left margin. The loop index is captured
        // so a tap selects the matching allColorList entry.
        for (position in 0 until allColorList.size) {
            val colorView = ImageView(this)
            val layoutParams =
                FrameLayout.LayoutParams(ScreenUtils.dpToPx(32), ScreenUtils.dpToPx(32))
            val padding = ScreenUtils.dpToPx(6)
            colorView.setPadding(padding, padding, padding, padding)
            layoutParams.leftMargin = ScreenUtils.dpToPx(16)
            colorView.FeedBgColorLineGradientColor(
                    Color.parseColor(ColorUtils.longToColorString(allColorList[position][0].toLong())),
                    Color.parseColor(ColorUtils.longToColorString(allColorList[position][1].toLong())),
                    50
            )
            colorLinearLayout.addView(colorView, layoutParams)
            colorView.setOnClickListener {
                onClickColor(false,position)
            }
        }
        // A 1dp by 24dp view is appended after the swatches, so it counts as a child when
        // onClickColor indexes colorLinearLayout.
        val viewLine = View(this)
        val layoutParams =
            FrameLayout.LayoutParams(ScreenUtils.dpToPx(1), ScreenUtils.dpToPx(24))
        layoutParams.leftMargin = ScreenUtils.dpToPx(16)
        colorLinearLayout.addView(viewLine, layoutParams)

        // Only user drags apply. The progress becomes a color from ColorUtilsJava.calculateColor,
        // both gradient ends get the same pattern color, and every swatch checkmark is cleared
        // because the color no longer matches a palette entry.
        selectColorSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, valueByUser: Boolean) {
                if(valueByUser){
                    reportColorList.clear()
                    var calculateColor = ColorUtilsJava.calculateColor(p1)
                    reportColorList.add(ColorUtilsJava.getPatternColor(calculateColor).toInt())
                    reportColorList.add(ColorUtilsJava.getPatternColor(calculateColor).toInt())
                    showBGImageOrColor(CustomColorBg)
                    setBgColor(calculateColor,reportColorList[1])
                    selectColorBrightBg(calculateColor)
                    backgroundAdapter.setSelectColor(calculateColor, calculateColor, nowColorBrightness)
                    setSelectColorSeekBarThumbs(calculateColor, calculateColor)
                    (0 until colorLinearLayout.childCount).forEach {
                        val linear = colorLinearLayout.getChildAt(it)
                        if (linear is ImageView) {
                            linear.setImageBitmap(null)
                        }
                    }
                }
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {
            }
            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        // This also runs when progress is set in code, as selectColorBrightBg does, so the
        // background is repainted at the new brightness. Swatch marks are cleared only for user
        // drags.
        selectAlphaColorSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, valueByUser: Boolean) {
                if(reportColorList.size != 0){
                    val color1 = Color.parseColor(ColorUtils.longToColorString(reportColorList[0].toLong()))
                    // For example, progress 45 gives 0.45 + 0.2 = 0.65.
                    nowColorBrightness = (p1 / 100.0 + 0.2f).toFloat()

                    setBgColor(ColorUtils.color2Brights(color1, nowColorBrightness),reportColorList[1])
                    backgroundAdapter.setSelectColor(
                            color1,
                            Color.parseColor(
                                    ColorUtils.longToColorString(reportColorList[1].toLong())
                            ),
                            nowColorBrightness
                    )
                    setSelectColorSeekBarThumbs(color1,color1)
                }
                if (valueByUser) {
                    (0 until colorLinearLayout.childCount).forEach {
                        val linear = colorLinearLayout.getChildAt(it)
                        if (linear is ImageView) {
                            linear.setImageBitmap(null)
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })

        // The hue track shows the ColorUtilsJava.getColor() gradient across the seekbar's width
        // and height; the corner radius is 0dp.
        val progressBackgroundDrawable = PaintDrawable()
        val radius = ScreenUtils.dpToPx(0).toFloat()
        progressBackgroundDrawable.shape = RoundRectShape(FloatArray(8) { radius }, null, null)
        progressBackgroundDrawable.setShaderFactory(object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return LinearGradient(0f, 0f, selectColorSeekBar.width.toFloat(),
                        selectColorSeekBar.height.toFloat(), ColorUtilsJava.getColor(),
                        null, Shader.TileMode.CLAMP)
            }
        })
        selectColorSeekBar.progressDrawable = progressBackgroundDrawable

        // The hue seekbar starts at the angle of the last palette color's start color, and its
        // brightness track and thumbs follow that color.
        if (allColorList.isNotEmpty()) {
            val color1 = Color.parseColor(ColorUtils.longToColorString(allColorList[allColorList.size - 1][0].toLong()))
            selectColorBrightBg(color1)
            val angle = ColorUtilsJava.colorToAngle(color1)
            selectColorSeekBar.progress = angle.toInt()
            setSelectColorSeekBarThumbs(color1,color1)
        }
    }

    /**
     * Both thumbs are 18dp ovals with a 2dp white stroke. The hue thumb shows the colors at
     * brightness 1, and the brightness thumb shows them at nowColorBrightness.
     */
    fun setSelectColorSeekBarThumbs(color1:Int,color2:Int){
        var drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        var colors = intArrayOf(
                ColorUtils.color2Brights(color1,1f),
                ColorUtils.color2Brights(color2,1f))
        drawable.colors = colors
        drawable.setSize(ScreenUtils.dpToPx(18), ScreenUtils.dpToPx(18))
        drawable.setStroke(ScreenUtils.dpToPx(2),Color.WHITE)


        var drawable2 = GradientDrawable()
        drawable2.shape = GradientDrawable.OVAL
        drawable2.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        drawable2.gradientType = GradientDrawable.LINEAR_GRADIENT
        colors = intArrayOf(
                ColorUtils.color2Brights(color1,nowColorBrightness),
                ColorUtils.color2Brights(color2,nowColorBrightness))
        drawable2.colors = colors
        drawable2.setSize(ScreenUtils.dpToPx(18), ScreenUtils.dpToPx(18))
        drawable2.setStroke(ScreenUtils.dpToPx(2),Color.WHITE)

        selectColorSeekBar.thumb = drawable
        selectAlphaColorSeekBar.thumb = drawable2
    }

    /**
     * Marks the tapped swatch, stores its range in reportColorList, and derives the brightness,
     * hue position and previews from its start color.
     */
    private fun onClickColor(isRecent: Boolean,position:Int) {
        (0 until colorLinearLayout.childCount).forEach {
            val linear = colorLinearLayout.getChildAt(it)
            if (linear is ImageView) {
                linear.setImageBitmap(null)
            }
        }
        if (isRecent) {
            // The index arithmetic places recent swatches in reverse order at the front, followed
            // by one extra child before the palette. For example, with 2 recent colors, recent
            // position 0 maps to child 1 and palette position 0 maps to child 3.
            val linear = colorLinearLayout.getChildAt(recentColorList1.size - position - 1)
            if (linear is ImageView) {
                linear.setImageResource(R.drawable.color_selected)
            }
        } else {
            if (recentColorList1.size > 0) {
                val linear = colorLinearLayout.getChildAt(recentColorList1.size + position + 1)
                if (linear is ImageView) {
                    linear.setImageResource(R.drawable.color_selected)
                }
            } else {
                val linear = colorLinearLayout.getChildAt(position)
                if (linear is ImageView) {
                    linear.setImageResource(R.drawable.color_selected)
                }
            }
        }
        reportColorList.clear()
        var color1: Int
        if (isRecent) {
            color1 = Color.parseColor(ColorUtils.longToColorString(recentColorList1[position][0].toLong()))
            reportColorList.add(recentColorList1[position][0])
            reportColorList.add(recentColorList1[position][1])
        } else {
            color1 = Color.parseColor(ColorUtils.longToColorString(allColorList[position][0].toLong()))
            reportColorList.add(allColorList[position][0])
            reportColorList.add(allColorList[position][1])
        }
        showBGImageOrColor(CustomColorBg)
        // The brightness is taken as the HSV value of the start color, so selecting a swatch
        // resets the brightness seekbar to that color's own brightness.
        var hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(color1, hsv)
        nowColorBrightness = hsv[2]
        color1 = ColorUtils.color2Brights(color1, nowColorBrightness)

        setBgColor(color1,reportColorList[1])

        // The brightness track uses the raw start color, which is the hue that the 0.2 to 0.8
        // brightness range is built on.
        selectColorBrightBg(Color.parseColor(ColorUtils.longToColorString(reportColorList[0].toLong())))
        backgroundAdapter.setSelectColor(
                Color.parseColor(ColorUtils.longToColorString(reportColorList[0].toLong())),
                Color.parseColor(ColorUtils.longToColorString(reportColorList[1].toLong())),
                nowColorBrightness
        )
        // 拿到选中颜色在色环上的角度,设置seekbar进度
        var angle = ColorUtilsJava.colorToAngle(Color.parseColor(ColorUtils.longToColorString(reportColorList[0].toLong())))
        selectColorSeekBar.progress = angle.toInt()
    }

    /**
     * Applies nowColorBrightness to both ends and paints the same gradient on the full-screen
     * background and on both small previews, keeping the three in sync.
     */
    private fun setBgColor(color1: Int,color2: Int){
        customColorBg.FeedBgColorLineGradientColor(
            ColorUtils.color2Brights(color1,nowColorBrightness),
            ColorUtils.color2Brights(color2, nowColorBrightness),
            0
        )
        // selectBgSmall
        selectBgSmall.FeedBgColorLineGradientColor(
            ColorUtils.color2Brights(color1,nowColorBrightness),
            ColorUtils.color2Brights(color2, nowColorBrightness),
            0
        )
        // selectBgSmall2
        selectBgSmall2.FeedBgColorLineGradientColor(
            ColorUtils.color2Brights(color1,nowColorBrightness),
            ColorUtils.color2Brights(color2, nowColorBrightness),
            0
        )
    }

    /**
     * The track runs from the color at brightness 0.2 to 0.8, matching the seekbar's mapping. The
     * progress is set from nowColorBrightness, for example 0.65 gives 45, which also fires the
     * brightness listener.
     */
    private fun selectColorBrightBg(color: Int) {
        val colors = intArrayOf(Color.GRAY, Color.GRAY)
        colors[0] = ColorUtils.color2Brights(color, 0.2f)
        colors[1] = ColorUtils.color2Brights(color, 0.8f)
        val progressBackgroundDrawable = PaintDrawable()
        val radius = ScreenUtils.dpToPx(0).toFloat()
        progressBackgroundDrawable.shape = RoundRectShape(FloatArray(8) { radius }, null, null)
        progressBackgroundDrawable.setShaderFactory(object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return LinearGradient(0f, 0f, selectAlphaColorSeekBar.width.toFloat(),
                    selectAlphaColorSeekBar.height.toFloat(), colors,
                    null, Shader.TileMode.CLAMP)
            }
        })
        brightnessBg.background = progressBackgroundDrawable
        val process = (nowColorBrightness * 100 - 20).toInt()
        selectAlphaColorSeekBar.progress = process
    }

    override fun onResume() {
        super.onResume()

        // Re-registers for keyboard heights and starts from the collapsed input state each time
        // the screen returns.
        keyboardHeightProvider.setKeyboardHeightObserver(this)
        handleMoreInput()
        imageWatcherKit?.onResume()
    }

    private fun getKeyBroadHeight(){
        keyboardHeightProvider = KeyboardHeightProvider(this)
        // start() is posted to the decor view so it runs after the view has processed its pending
        // work.
        window.decorView.post { keyboardHeightProvider.start() }
    }

    /**
     * A positive height pads the content and lifts the toolbar above the keyboard. Zero or
     * negative heights hide the toolbar, and their negated value is kept as the extra offset for
     * the next opening; for example, -60 gives offsetValue 60.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        if(height>0){
            inputLayout?.visibility = View.VISIBLE
            contentLayout?.setPadding(0,0,0,height)
            inputLayout?.setMarginBottomPx(height+offsetValue)
            // 键盘弹出时滚动到光标所在行附近
            if((etThreadContent?.length() ?: 0) > 0){
                nestedScrollView?.fling(999999)
                nestedScrollView?.smoothScrollTo(0, 999999)
                etThreadContent?.let {
                    // Estimates the caret's vertical position as field height divided by length
                    // times caret index, minus 48dp. For example, 1000px, 200 characters and caret
                    // 100 give 500px minus 48dp. The length check above keeps the division from
                    // using 0.
                    val value = (it.measuredHeight.toDouble() / it.text.length.toDouble() * it.selectionStart
                            .toDouble()).toInt() - ScreenUtils.dpToPx(48)
                    nestedScrollView?.fling(value)
                    nestedScrollView?.smoothScrollTo(0, value)
                }
            }
        }else{
            offsetValue = -height
            contentLayout?.setPadding(0,0,0, ScreenUtils.dpToPx(30))
            inputLayout?.visibility = View.GONE
        }
    }
    override fun onPause() {
        super.onPause()

        // Stops receiving heights while paused; onResume registers again.
        keyboardHeightProvider.setKeyboardHeightObserver(null)
        imageWatcherKit?.onStop()
    }

    /** 背景图片设置接口 */
    private fun setRootBg(image: ComplexImage, imagePath: String?) {
        // Posts the image as the current background and shows it through setImagePlaceholderSelf
        // using the given path (uri for defaults, local path for custom).
        background.postValue(image)
        customImageBg?.visibility = View.VISIBLE
        customImageBg?.setImagePlaceholderSelf(imagePath)
    }

    // ======================================= 自定义方法 =======================================
    /** 选择发布更改是否可选择发表 */
    private fun changeCanReport() {
        (if (TextUtils.isEmpty(content.value!!.trim())) {
            var isCan = false
            if (!TextUtils.isEmpty(videoPath.value)) {
                isCan = true
            }
            if (realSelectImages.value!!.size != 0) {
                isCan = true
            }
            if (!TextUtils.isEmpty(musicSelect.value?.url)) {
                isCan = true
            }
            if (!TextUtils.isEmpty(musicSelect.value?.source_url)) {
                isCan = true
            }
            isCan
        } else {
            true
        }).run {
            // Sets both the enabled state and the matching style, unlike setIsCanReport, which
            // only restyles.
            reportButton?.isEnabled = this
            setIsCanReport(this)
        }
    }

    /** 设置发布样式 */
    private fun setIsCanReport(isCan: Boolean) {
        // Only changes colors; enabling and disabling stays with the callers.
        reportButton?.setBackgroundResource(if (isCan) {
            R.drawable.shape_createfeed_report_bg_press
        } else {
            R.drawable.shape_createfeed_report_bg_normal
        })
        reportButton?.setTextColor(if (isCan) Color.WHITE else Color.BLACK)
    }

    fun chooseAddImage(result:ArrayList<LocalMedia>? ) {
        // result must be non-null. It replaces the adapter's selection, and the grid is shown only
        // when at least one image is present. The new list reaches showImages through the
        // realSelectImages observer.
        createFeedImageAdapter.setSelectedImages(result!!)
        var list = mutableListOf<ComplexImage>()
        for (i in result.indices) {
            list.add(ComplexImage(result[i].islandPath))
        }
        if (list.size > 0) {
            textSizeIsSmall.postValue(true)
        }
        if (list.size == 0) {
            isShowImageRecyclerView.postValue(false)
        } else {
            isShowImageRecyclerView.postValue(true)
        }
        realSelectImages.postValue(list)

    }

    // ======================================= 事件监听方法 =======================================
    /** 事件监听处理 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.CreateChooseImage -> {
                PermissionUtils.storagePermission(
                        activity = this,
                        success = CreateFeedEventReceiveImages(eventModel, this),
                        fail = PermissionUtils.galleryPermissionError(this)
                )
            }
            EventCode.CreateFeedHideInput -> {
                handleMoreInput()
            }
            EventCode.CreateFeedChooseIsLand -> {
                (eventModel.`object`[0] as? Tag)?.let { setTag(it) }
            }
            EventCode.CreateFeedCutVideo -> {
                PermissionUtils.storagePermission(
                    activity = this,
                    success = CreateFeedEventReceiveVideo(eventModel, this),
                    fail = PermissionUtils.galleryPermissionError(this)
                )
            }
            EventCode.CreateFeedChooseMusic -> {
                // The first object must be a MusicLink or the cast throws; a new track also resets
                // the text to the small size.
                musicSelect.postValue(eventModel.`object`[0] as MusicLink)
                textSizeIsSmall.postValue(true)
            }
            else -> {}
        }
    }


    /** 展示背景层，移除视频层，组件显示处理 */
    private fun showBGImageOrColor(showImageType: Int) {
        isSelectColor = false
        when (showImageType) {
            CustomBgImage -> {
                imageLayout.visibility = View.VISIBLE
                customImageShape.visibility = View.GONE
                customColorBg.visibility = View.GONE
            }

            CustomImageShape -> {
                imageLayout.visibility = View.VISIBLE
                customImageShape.visibility = View.VISIBLE
                customColorBg.visibility = View.GONE
            }

            CustomColorBg -> {
                isSelectColor = true
                isUseFirstImageBg = false
                imageLayout.visibility = View.GONE
                customImageShape.visibility = View.GONE
                customColorBg.visibility = View.VISIBLE
                selectBgSmall.setImageDrawable(null)
                selectBgSmall2.setImageDrawable(null)
            }
        }
    }

    /** 界面回调 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CHOOSE_PICTURE) { // 添加图片
            PermissionUtils.storagePermission(
                activity = this,
                success = CreateFeedMultipleResult(data, this),
                fail = PermissionUtils.galleryPermissionError(this)
            )
        } else if (requestCode == REQUEST_CHOOSE_BACKGROUND) { // 选择背景
            PermissionUtils.storagePermission(
                activity = this,
                success = CreateFeedChooseBg(data, this),
                fail = PermissionUtils.galleryPermissionError(this)
            )
        }else if (requestCode == REQUEST_CHOOSE_VIDEO) { // 添加视频
            PermissionUtils.storagePermission(
                activity = this,
                success = CreateFeedSelectVideo(data, this),
                fail = PermissionUtils.galleryPermissionError(this)
            )
        }
    }

    /**
     * Uses the compressed copy when FileUploader produces a non-empty path, otherwise the
     * original. The result is applied to the grid selection, both previews and the main
     * background. isAgainSelectBg is cleared so the custom tile re-applies this image next time.
     */
    fun chooseBg(localPath: String) {
        isAgainSelectBg = false
        val compress4Background = FileUploader.imageCompress4Background(localPath)
        val finalPath = if (compress4Background.isNullOrEmpty()) localPath else compress4Background
        backgroundAdapter.setSelectedBackground(finalPath)
        val image = ComplexImage()
        image.uri = ""
        image.local = finalPath
        setSelectImage(image)
        showBGImageOrColor(CustomImageShape)
        setRootBg(image, image.local)
        background.postValue(image)
    }

    private fun setSelectImage(image: ComplexImage) {
        selectBgSmall?.setComplexImage(
            image,
            8,
            false,
            R.drawable.createfeed_selectbg_custom,
            R.drawable.createfeed_selectbg_custom
        )
        selectBgSmall2?.setComplexImage(
            image,
            8,
            false,
            R.drawable.createfeed_selectbg_custom,
            R.drawable.createfeed_selectbg_custom
        )
    }

    fun selectVideo(path: String,list:MutableList<LocalMedia>) {
        // The thumbnail's size is passed with a 3f value and a width of the screen minus 128dp. A
        // null thumbnail skips the sizing and clears the image view.
        val videoThumb = VideoUtils.getVideoThumb(path)
        videoThumb?.apply {
            mrflSingleImage?.setData(
                width,
                height,
                3f,
                ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(128)
            )
        }
        createThreadVideoImage?.setImageBitmap(videoThumb)
        videoPath.postValue(path)
        videoSelected.postValue(list)
        textSizeIsSmall.postValue(true)

    }

    /**
     * If nothing was published, saveDraft decides whether to keep a draft; after a publish
     * isSaveDrift is true and the screen simply closes.
     */
    private fun leftSlideFinish() {
        etThreadContent?.also {
            handleMoreInput()
            if(!isSaveDrift){
                saveDraft()
            }else{
                this@CreateFeedActivity.finish()
            }
        }
        onStateNotSaved()
    }

    fun isSaveDrift(): Boolean {
        return isSaveDrift
    }

    fun setSaveDrift(saveDrift: Boolean) {
        isSaveDrift = saveDrift
    }

    /**
     * The image viewer gets the first chance to consume Back, for example to close a preview.
     */
    override fun onBackPressed() {
        imageWatcherKit?.run {
            if(handleBackPressed()) return
        }
        leftSlideFinish()
    }

    /**
     * A completely empty post is stored without asking, replacing any earlier draft, and the
     * screen closes. Otherwise a dialog either clears the draft or stores this snapshot, and both
     * choices close the screen.
     */
    private fun saveDraft() {
        var nativeFeed: Feed = getNativeFeed()
        if (nativeFeed.tags.isNullOrEmpty()
            && nativeFeed.background.image.url.isNullOrEmpty()
            && nativeFeed.background.color.isNullOrEmpty()
            && nativeFeed.images.isNullOrEmpty()
            && nativeFeed.text.isNullOrEmpty()
            && nativeFeed.video == null
            && nativeFeed.web_link == null
            && nativeFeed.music_link == null
        ) {
            DbHelper.setFeedDraft(nativeFeed)
            finish()
            return
        }
        val dialog = AlertDialog.Builder(this)
                .setTitle("是否保留此次编辑？")
                .setNegativeButton("不保留") { _, _ ->
                    DbHelper.setFeedDraft(null)
                    finish()
                }
                .setPositiveButton("保留") { _, _ ->
                    DbHelper.setFeedDraft(nativeFeed)
                    finish()
                }
        dialog.show()
    }

    /**
     * Collapses the input state: hides the keyboard and toolbar and restores the 30dp bottom
     * padding used when no keyboard is shown.
     */
    fun handleMoreInput() {
        hideSoftKeyboard()
        contentLayout?.setPadding(0,0,0,ScreenUtils.dpToPx(30))
        inputLayout?.visibility = View.GONE
    }

    private fun videoPlay() {
        // Returns when there is no video; otherwise it opens the single video in the image viewer,
        // starting from the thumbnail view.
        if(TextUtils.isEmpty(videoPath.value)) return
        imageWatcherKit?.showVideos(
                createThreadVideoImage,
                SparseArray<View>().apply {
                    put(0, createThreadVideoImage)
                },
                arrayListOf(videoPath.value ?: "")
        )
    }

    /**
     * 从 UI 获取一个真实的 Feed
     */
    private fun getNativeFeed(): Feed {
        val feed = Feed()

        val tags = arrayListOf<Tag>()
        if(!tag.name.isNullOrEmpty()){
            tags.add(tag)
        }
        feed.tags = tags

        feed.id = ""
        if (!content.value.isNullOrEmpty()) feed.text = content.value!!
        feed.at_users = atManager.getAtUsers()
        feed.location = feedLocation
        feed.public_visible = publicVisible.toLong()
        // The stored first color is the pattern form of the brightened start color, and the second
        // is the raw end color, joined as "first-second". restoreDraftColor parses this format and
        // reads the brightness back from the first color.
        if (isSelectColor && reportColorList.size != 0) {
            var color = Color.parseColor(ColorUtils.longToColorString(reportColorList[0].toLong()))
            color = ColorUtilsJava.getPatternColor(ColorUtils.color2Brights(color, nowColorBrightness)).toInt()
            feed.background.color = "$color-${reportColorList[1]}"
        } else {
            val image = Feed.Image()
            image.url = ""
            if (!background.value?.uri.isNullOrEmpty()) {
                image.url = background.value!!.uri
            }
            if (!background.value?.local.isNullOrEmpty()) {
                image.url = background.value!!.local
                // Decodes only the bounds to get width and height without loading pixels; a
                // failure leaves the size unset but keeps the url.
                runCatching {
                    val op = BitmapFactory.Options()
                    op.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(background.value?.local, op)
                    image.width = op.outWidth
                    image.height = op.outHeight
                }
            }
            feed.background.image = image
        }
        val images = arrayListOf<Feed.Image>()
        if(realSelectImages.value!=null) {
            // Sizes come from a bounds-only decode of each local file.
            for (value in realSelectImages.value!!) {
                val image = Feed.Image()
                BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                    BitmapFactory.decodeFile(value.local, this)
                    image.url = value.local
                    image.height = outHeight
                    image.width = outWidth
                }
                images.add(image)
            }
        }
        if (images.isNotEmpty()) {
            feed.images = images
        }
        val videoPath = videoPath.value.toString()
        // A video is included only if the file exists. Its format is the text after the last dot,
        // and width, height and duration come from VideoUtils, all filled only when the path
        // contains a dot.
        if (videoPath.isNotEmpty() && File(videoPath).exists()) {
            val video = Feed.Video().apply {
                if (videoPath.contains(".")) {
                    val format = videoPath.substring(videoPath.lastIndexOf(".") + 1)
                    this.format = format
                    val videoInfo = VideoUtils.getVideoInfo(videoPath)
                    width = videoInfo[0].toInt()
                    height = videoInfo[1].toInt()
                    duration = videoInfo[2].toInt()
                    url = videoPath
                }
            }
            feed.video = video
        }
        val musicLink = musicSelect.value
        // A music url takes priority. Otherwise a non-empty source_url is sent as a web link built
        // from the same fields.
        if (musicLink != null)
            if (!musicLink.url.isNullOrEmpty()) {
                feed.music_link = musicLink
            } else if (!musicLink.source_url.isNullOrEmpty()) {
                feed.web_link = Feed.WebLink().apply {
                    logo_url = musicLink.logo_url
                    summary = musicLink.summary
                    title = musicLink.title
                    url = musicLink.source_url
                }
            }
        return feed
    }

    // ======================================= 按钮监听方法 =======================================
    private fun setListener() {
        close?.click { onBackPressed() }
        choose_at?.click {
            atManager.gotoSearchAt(true)
        }
        choose_at_2?.click {
            choose_at?.performClick()
        }
        // Opens the tag picker with the current tag, automatic search enabled, and a fixed from
        // value.
        btn_choose_tag?.click { IslandChooseActivity.newInstance(this, IslandChooseActivity.Params().apply { tags.add(this@CreateFeedActivity.tag);isAutoSearch = true ;from = "发布器"}) }
        btn_tag_delete?.click { setTag(Tag()) }
        findViewById<View>(R.id.videoPlay)?.click {
            videoPlay()
        }
        videoRemove?.click {
            // Posting null hides the preview through the observer. The video selection is cleared
            // in place and posted again so the image pickers are re-enabled.
            videoPath.postValue(null)
            val selected = videoSelected.value
            selected?.clear()
            videoSelected.postValue(selected)
        }
        chooseLocation?.click {
            // When the location is not yet visible, a permission request decides whether to start
            // locating. When it is visible, a tap switches visibility off and restores the
            // placeholder label, keeping the coordinates.
            if (!feedLocation.isLocationVisible) {
                locationProgressBar.visibility = View.VISIBLE
                locationContent.visibility = View.INVISIBLE
                PermissionUtils.locationPermission(
                        activity = this,
                        success = LocationStartAction(this),
                        fail = LocationDoneAction(this)
                )
            } else {
                feedLocation.location_visible = 0
                locationIcon.setImageResource(R.drawable.createfeed_location_normal)
                locationName.text = "添加位置"
                locationName.setTextColor(Color.parseColor("#8fffffff"))
            }
        }
        // Toggles publicVisible between 0 and 1 and updates the icon and label to match.
        choosePublicVisible?.click {
            if (publicVisible == 0) {
                publicVisible = 1
                publicVisibleIcon.setImageResource(R.drawable.createfeed_location_press)
                publicVisibleName.setTextColor(Color.WHITE)
            } else {
                publicVisible = 0
                publicVisibleIcon.setImageResource(R.drawable.createfeed_location_normal)
                publicVisibleName.setTextColor(Color.parseColor("#8fffffff"))
            }
        }
        // If any background, image or link exists, the multi-image picker opens unless eight
        // images are already chosen. If nothing exists and there is no video, the general gallery
        // pick opens. With only a video, the tap does nothing.
        chooseImage?.click {
            val nativeFeed = getNativeFeed()
            var isExistFeed1 = !nativeFeed.background.image.url.isNullOrEmpty()
                    || !nativeFeed.background.color.isNullOrEmpty()
                    || !nativeFeed.images.isNullOrEmpty()
                    || nativeFeed.web_link != null
                    || nativeFeed.music_link != null
            val isExistFeed2 = nativeFeed.video != null
            if (isExistFeed1) {
                if (createFeedImageAdapter.selected.size == 8) {
                    ToastUtil.toast("你最多只能选择8张照片")
                    return@click
                }
                PermissionUtils.galleryPermission(
                    activity = this,
                    success = CreateFeedSelectPictures(this),
                    fail = PermissionUtils.galleryPermissionError(this)
                )
            } else if (!isExistFeed2) {
                PermissionUtils.galleryPermission(
                    activity = this,
                    success = GalleryPickAction(this),
                    fail = PermissionUtils.galleryPermissionError(this)
                )
            }
        }
        chooseMusic?.click {
            CreateFeedChooseMuiscActivity.newInstance(this)
        }
        chooseMusic2?.click { chooseMusic?.performClick() }
        chooseImage2?.click { chooseImage?.performClick() }
        // While the text can scroll, its parent is told not to intercept the gesture until the
        // finger lifts. Returning false lets the text field handle the touch normally.
        etThreadContent?.setOnTouchListener { _, event -> /* 输入框内容可滚动时由输入框自己处理滑动 */
            etThreadContent?.takeIf { it.canVerticalScroll() }?.run {
                parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        reportButton?.setOnClickListener(object : ViewUtils.CustomClickListener() {

            override fun onSingleClick() {
                // A shut-up account gets a toast and never reaches the permission check.
                if (AppToken.getInstance().userProfile.isStatusShutUp) {
                    toast("封禁状态无法继续操作")
                    return
                }
                PermissionUtils.storagePermission(
                    activity = this@CreateFeedActivity,
                    success = ReportFeedCheckAction(this@CreateFeedActivity),
                    fail = PermissionUtils.galleryPermissionError(this@CreateFeedActivity)
                )
            }

        })

        // An empty MusicLink clears both a track and a web link.
        musicClear?.click { musicSelect.postValue(MusicLink()) }
    }

    // ======================================= 首次进入标记 =======================================
    /** 清除首次进入的标记 */
    private fun firstShowTipDialog() {
        // Only clears the first-entry flag; no dialog is shown.
        if (DbHelper.isFirstCreateFeed) {
            DbHelper.isFirstCreateFeed = false
        }
    }

    // ======================================= data definition =======================================

    class Params : Serializable {
        var tag: Tag? = null
        var isImage: Boolean = false
        var from: String = ""
    }

    // ======================================= functions =======================================
    private fun handlerColor(palette: Palette): Long {
        var totalPopulation = 0
        var totalRed = 0.0
        var totalGreen = 0.0
        var totalBlue = 0.0
        for (swatch in palette.swatches) {
            totalPopulation += swatch.population
        }

        // 计算各通道加权平均值
        for (swatch in palette.swatches) {
            val rgb = swatch.rgb
            totalRed += ColorUtilsJava.getR(rgb).toDouble() * swatch.population
            totalGreen += ColorUtilsJava.getG(rgb).toDouble() * swatch.population
            totalBlue += ColorUtilsJava.getB(rgb).toDouble() * swatch.population
        }

        // 计算平均颜色值
        val averageRed = (totalRed / totalPopulation).toInt()
        val averageGreen = (totalGreen / totalPopulation).toInt()
        val averageBlue = (totalBlue / totalPopulation).toInt()
        val hexString = ColorUtilsJava.intToHex(averageRed) + ColorUtilsJava.intToHex(averageGreen) + ColorUtilsJava.intToHex(averageBlue)
        val newColor = Color.parseColor("#$hexString")
        return ColorUtilsJava.getPatternColor(ColorUtilsJava.handHsv(newColor))
    }

    /**
     * Creates a tag with the given name (null becomes empty). On failure the error callback runs
     * first, then the presenter's default error handling.
     */
    private fun createTag(name:String?, success:(Tag) -> Unit,error:()->Unit){
        val params = CreateTagParams().apply {
            this.name = name.orEmpty()
        }
        presenter.createTag(
            params,
            {
                success(it)
            }, {
                error()
                defaultError(it)
            }
        )
    }

    // ======================================= lifecycle destroy =======================================
    override fun onDestroy() {
        // Stops the mention manager, the presenter view, keyboard tracking and the player before
        // the base class runs.
        atManager.onDestroy()
        presenter.detachView()
        keyboardHeightProvider.close()
        player?.run { release() }
        super.onDestroy()
    }
    // ======================================= functions =======================================
    private fun getFeedAlbums(feed: Feed): String {
        var cover = if (!feed.images.isNullOrEmpty()) {
            feed.images[0].url
        } else {
            ""
        }
        val video = feed.video
        if (video != null) {
            cover = video.url
        }
        return cover
    }

    /**
     * The button is disabled so repeated taps cannot publish twice. A named tag without an id is
     * created first, and then this method runs again with the id set; a failed creation re-enables
     * the button.
     */
    fun reportFeedCheck() {
        reportButton?.isEnabled = false
        if (tag.id.isNullOrEmpty() && !tag.name.isNullOrEmpty()) {
            createTag(
                tag.name, {
                    tag.id = it.id
                    reportFeedCheck()
                }, {
                    reportButton?.isEnabled = true
                })
        } else {
            reportFeed()
        }
    }

    /**
     * A missing network connection or a failed presenter check re-enables the button and stops.
     * Otherwise the post is snapshotted before the text is cleared, the draft is dropped, and
     * isSaveDrift is set so the following Back closes the screen without the draft dialog.
     */
    private fun reportFeed() {
        hideSoftKeyboard()
        if (!NetworkMonitor.isConnected()) {
            ToastUtil.toast(R.string.networkError)
            reportButton?.isEnabled = true
            return
        }
        if(!PresenterChecker.getInstance().createFeed()) {
            reportButton?.isEnabled = true
            return
        }
        val feed = getNativeFeed()
        etThreadContent?.setText("")
        DbHelper.setFeedDraft(null)
        MemoryStaticObject.createingAvatar = getFeedAlbums(feed)
        MemoryStaticObject.isOpenCreateing = true
        EventBus.getDefault().post(EventModel(EventCode.ReportFeedRefreshReady))
        // Hands the snapshot to ReportFeedUtils together with the launch params' from value.
        ReportFeedUtils.reportNativeFeed(feed,this,getCreateParams().from)
        isSaveDrift = true
        onBackPressed()
    }

    override fun layoutContentResID(): Int = R.layout.activity_create_feed

    override fun showFloatingViewIfAvailable(): Boolean = false

    override fun touchOutsideHideKeyboard(): Boolean = false

    companion object{
        /**
         * Extra keys shared by newInstance and getCreateParams / initViewData. Changing one side alone
         * loses the value.
         */
        private const val KEY_PARAMS = "params"
        private const val KEY_MEDIAS = "medias"
        // showBGImageOrColor 的显示类型
        private const val CustomBgImage = 1
        private const val CustomImageShape = 2
        private const val CustomColorBg = 3
        /**
         * Starts the screen with the params and media that getCreateParams and initViewData read
         * back under these extra keys.
         */
        fun newInstance(
                context: Context,
                params:Params,
                medias: ArrayList<LocalMedia> = arrayListOf()
        ){
            context.startActivity(Intent(context, CreateFeedActivity::class.java)
                    .putExtra(KEY_PARAMS,params)
                    .putExtra(KEY_MEDIAS,medias)
            )
        }
    }

}
