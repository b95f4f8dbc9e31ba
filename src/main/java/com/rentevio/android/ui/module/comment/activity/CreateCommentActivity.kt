/*
 * Shows a comment composer over the current screen with the keyboard already open. Callers start
 * it through newInstance with a serialized Params that picks the target: a feed, an island TV item
 * or a club notice. Each edit updates the send button and, for feeds and notices only, AtManager.
 * Sending passes the text to the presenter for each non-null target and closes; backing out
 * instead posts the trimmed draft on EventBus. Quick replies come from the stored app config and
 * are shown up to five at a time. While the quick panel is closed, a coroutine loop shakes the
 * emoji0 icon. A KeyboardHeightProvider reports keyboard height, and a zero height closes the
 * screen unless isFirst is still false or isBack has been cleared.
 */
package com.rentevio.android.ui.module.comment.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.request.gateway.CommentCreateParams
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.user.utils.ait.AtManager
import com.rentevio.android.ui.mvp.CommentCreatePresenter
import com.rentevio.android.ui.mvp.IVideosPostDanmuPresenter
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.NameLengthFilter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.UniCodeUtils
import com.rentevio.android.utils.keyboardUtil.KeyboardHeightObserver
import com.rentevio.android.utils.keyboardUtil.KeyboardHeightProvider
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

//底部键盘出现后在评论输入框输入评论
class CreateCommentActivity : BaseActivity(), KeyboardHeightObserver {
    //可选择展开文字编辑框
    private var isExpanded = false
    //是否在表情中
    private var isOnEmoji: Boolean = false

    companion object {
        /**
         * Extra key used to write Params in newInstance and to read it back in the lazy params
         * property.
         */
        private const val KEY_PARAMS = "params"

        /**
         * overridePendingTransition(0, 0) runs only when the context is an Activity, because a
         * plain Context has no transition to override, so the composer then appears with no
         * animation.
         */
        fun newInstance(context: Context, params: Params) {
            val intent = Intent(context, CreateCommentActivity::class.java)
            intent.putExtra(KEY_PARAMS, params)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Serializable so it can travel as an Intent extra. The send handler checks feed, islandtvFeed
     * and clubNotice separately, one after another.
     */
    class Params : Serializable {
        var feed: Feed? = null//有值则要创建feed评论
        var islandtvFeed: IslandTvFeedModel? = null//有值则要创建岛TV评论
        var clubNotice: ClubNotice? = null//有值则要创建俱乐部公告的评论
        /**
         * Passed to postDanmu as the playback position for island TV comments; the other targets
         * ignore it.
         */
        var videoProgress:Int = 0 //当前视频播放器进度
        var content = ""//默认编辑文本
        var hint = ""//编辑hint
        var isTalk = true//是否播放表情栏入场动画
        var showQuickReplys = true//是否显示快捷评论
        var groupsId = ""//评论的groupsId
        var parentId = ""//评论的parentId

        fun isFeed(): Boolean {//是否要创建feed评论
            // A target counts only when the object is non-null and its id is non-empty; isTv and
            // isClubNotice apply the same rule to their own fields.
            return feed?.id?.isNotEmpty() == true
        }

        fun isTv(): Boolean {//是否要创建岛TV评论
            return islandtvFeed?.id?.isNotEmpty() == true
        }

        fun isClubNotice(): Boolean {
            return clubNotice?.id?.isNotEmpty() == true
        }
    }

    /**
     * Falls back to a default Params when the extra is missing or is not a Params, so the rest of
     * the class never deals with a null. Those defaults mean no target, no draft, quick replies
     * shown and the entry animation on.
     */
    private val params by lazy {
        val obj = intent.getSerializableExtra(KEY_PARAMS)
        if (obj is Params) {
            return@lazy obj
        }
        Params()
    }

    /**
     * 可以at用户
     */
    private fun isAllowAt(): Boolean {
        // Mentions are allowed only for feed and club-notice comments. TV comments never reach
        // AtManager, and the @ button is hidden for them.
        return params.isFeed() || params.isClubNotice()
    }

    private fun isCreateFeed(): Boolean {
        // Read only at send time; false when the checkbox view is absent.
        return findViewById<CheckBox>(R.id.checkbox_create_feed)?.isChecked ?: false
    }

    /**
     * isFirst stays false until 500 ms after the first zero-height keyboard report, so the report
     * that arrives before the keyboard is up does not close the screen.
     */
    var isFirst: Boolean = false
    lateinit var keyboardHeightProvider: KeyboardHeightProvider
    private lateinit var quickAdapter: BaseAdapter
    /**
     * allQuickCommentList holds the full set from config, nouserQuickCommentList holds what has
     * not yet been shown in this round, and nowQuickCommentList holds the batch the adapter reads.
     */
    private val allQuickCommentList = ArrayList<AppConfig.QuickReply>()//全部快捷评论列表
    private val nouserQuickCommentList = ArrayList<AppConfig.QuickReply>()//未使用的快捷评论列表
    internal val nowQuickCommentList = ArrayList<AppConfig.QuickReply>()//当前快捷评论列表

    //为用户标记
    private val atManager: AtManager by lazy {
        // Created on first access, which is the atManager.onCreate() call in initViewBindClick.
        // The listener ties it to et_comment.
        AtManager(this, false, true).apply {
            listener = object : AtManager.AtTextChangeListener(this) {
                override fun editText(): EditText? = this@CreateCommentActivity.findViewById(R.id.et_comment)

                override fun afterTextChanged() {
                    //光标移到文本末尾
                    val editText = this@CreateCommentActivity.findViewById<EditText>(R.id.et_comment) ?: return
                    editText.setSelection(editText.text?.length ?: 0)
                }
            }
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_create_comment
    }

    private var expandHeight = 0
    /**
     * Caches the height of the back view. While that height is still 0 before layout, it is read
     * again on each call. Example: back is 600 px and the edit text is 120 px; expanding makes the
     * edit text 720 px and collapsing returns it to 120 px.
     */
    private fun getExpandHeight(): Int {
        return if (expandHeight == 0) {
            val backHeight = findViewById<View>(R.id.back)?.height ?: 0
            expandHeight = backHeight
            backHeight
        } else {
            expandHeight
        }
    }

    /**
     * Wires the input handlers, then calls atManager.onCreate(). initQuickComment comes last
     * because handlerQuickComment relies on quickAdapter being set.
     */
    override fun initViewBindClick() {
        findViewById<View>(R.id.back)?.click {
            // isOnEmoji is cleared, so the event posted by onBackPressed reports an ordinary exit.
            isOnEmoji = false
            onBackPressed()
        }
        findViewById<EditText>(R.id.et_comment)?.radius(4)
        findViewById<EditText>(R.id.et_comment)?.click {
            findViewById<ImageView>(R.id.emoji0Down)?.setVisibility(View.GONE)
            findViewById<ImageView>(R.id.emoji0Up)?.setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.quickLayout)?.setVisibility(View.GONE)
        }
        // The length cap is enforced by NameLengthFilter with limit 250; how characters are
        // counted is up to that filter.
        findViewById<EditText>(R.id.et_comment)?.setFilters(arrayOf<InputFilter>(NameLengthFilter(250, false, "字数超过250")))
        findViewById<EditText>(R.id.et_comment)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // Edits reach AtManager only when mentions are allowed; otherwise it never sees
                // the text.
                if (isAllowAt()) {
                    atManager.afterTextChanged(text)
                }
            }

            override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {
                if (isAllowAt()) {
                    atManager.beforeTextChanged(cs, start, count, after)
                }
            }

            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                if (cs != null) {
                    // Send is enabled only when the trimmed text is non-empty, so input of "   "
                    // keeps it disabled.
                    if (cs.toString().trim().length > 0) {
                        findViewById<TextView>(R.id.btn_send)?.setTextColor(ResourceUtils.getColor(R.color._1FFF91))
                        findViewById<TextView>(R.id.btn_send)?.setEnabled(true)
                    } else {
                        findViewById<TextView>(R.id.btn_send)?.setTextColor(ResourceUtils.getColor(R.color._1FFF91_30))
                        findViewById<TextView>(R.id.btn_send)?.setEnabled(false)
                    }
                } else {
                    findViewById<TextView>(R.id.btn_send)?.setTextColor(ResourceUtils.getColor(R.color._1FFF91_30))
                    findViewById<TextView>(R.id.btn_send)?.setEnabled(false)
                }
                if (isAllowAt()) {
                    atManager.onTextChanged(cs, start, before, count)
                }
            }
        })
        findViewById<EditText>(R.id.et_comment)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The IME Done action behaves like tapping send. For other actions, true is
                // returned only for Enter key events, which consumes them.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById<TextView>(R.id.btn_send)?.performClick()
                    return true
                }
                return event?.keyCode == KeyEvent.KEYCODE_ENTER
            }
        })
        findViewById<EditText>(R.id.et_comment)?.movementMethod = CustomLinkMovementMethod.getInstance(null)

        // Tapping the whole row toggles the checkbox. The row is shown only for club notices, as
        // set in initViewData.
        findViewById<LinearLayout>(R.id.layout_create_feed)?.click {
            findViewById<CheckBox>(R.id.checkbox_create_feed)?.isChecked =
                !(findViewById<CheckBox>(R.id.checkbox_create_feed)?.isChecked ?: false)
        }
        findViewById<ImageView>(R.id.btn_expand)?.click {
            val editText = findViewById<EditText>(R.id.et_comment)
            editText?.apply {
                // Subtracts or adds the same cached height, and the flag flips after the resize,
                // so repeated taps alternate between two heights.
                if (isExpanded) {
                    setHeight(height - getExpandHeight())
                    this@CreateCommentActivity.findViewById<ImageView>(R.id.btn_expand)?.setImageResource(R.drawable.icon_expand)
                } else {
                    setHeight(height + getExpandHeight())
                    this@CreateCommentActivity.findViewById<ImageView>(R.id.btn_expand)?.setImageResource(R.drawable.icon_expand_ed)
                }
                isExpanded = !isExpanded
            }
        }
        findViewById<TextView>(R.id.btn_send)?.click {
            // Disabled at once so a second tap cannot send twice. It is enabled again only on the
            // length-limit paths below, which keep the screen open.
            findViewById<TextView>(R.id.btn_send)?.setEnabled(false)
            val content = findViewById<EditText>(R.id.et_comment)?.text.toString()
            if (params.feed != null) {
                // Feeds allow 500 characters and TV items and notices allow 200. Example: 300
                // characters for a TV comment shows the toast, enables send again and returns
                // without sending.
                if (content.length > 500) {
                    ToastUtil.toast("回应最多500字")
                    findViewById<TextView>(R.id.btn_send)?.setEnabled(true)
                    return@click
                }
                createComment4Feed(params.feed!!, content)
            }
            if (params.islandtvFeed != null) {
                if (content.length > 200) {
                    ToastUtil.toast("回应最多200字")
                    findViewById<TextView>(R.id.btn_send)?.setEnabled(true)
                    return@click
                }
                createComment4TV(params.islandtvFeed!!, content)
            }
            if (params.clubNotice != null) {
                if (content.length > 200) {
                    ToastUtil.toast("回应最多200字")
                    findViewById<TextView>(R.id.btn_send)?.setEnabled(true)
                    return@click
                }
                createComment4ClubNotice(params.clubNotice!!, content)
            }
            // After sending, the activity closes through finish() directly, so no draft event is
            // posted; only onBackPressed posts one.
            hideSoftKeyboard(findViewById<EditText>(R.id.et_comment))
            finish()
        }
        findViewById<ImageView>(R.id.btn_choose_at)?.click {
            atManager.gotoSearchAt(true)
        }
        // This call is also the first touch of the lazy atManager.
        atManager.onCreate()

        findViewById<FrameLayout>(R.id.emoji0)?.click {
            // With no quick replies, emoji0 hides the keyboard and leaves the screen, and the
            // posted event carries isOnEmoji = true.
            if (allQuickCommentList.isEmpty()) {
                //表情面板
                hideSoftKeyboard(findViewById<EditText>(R.id.et_comment))
                isOnEmoji = true
                onBackPressed()
            } else {
                if (findViewById<LinearLayout>(R.id.quickLayout)?.visibility == View.GONE) {
                    // Opening the panel: isBack is cleared before the keyboard is hidden, so the
                    // zero-height report that follows does not close the activity. Setting
                    // isStopAnimator to false ends the shake loop at its next check.
                    GlobalScope.launch(Dispatchers.Main) {
                        //停止摇动画并展示快捷评论
                        isStopAnimator = false
                        handlerQuickComment()
                    }
                    isBack = false
                    hideSoftKeyboard(findViewById<EditText>(R.id.et_comment))
                } else {
                    // Closing the panel restores the icons and starts the shake loop. This is the
                    // only place the loop is started.
                    findViewById<ImageView>(R.id.emoji0Down)?.setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.emoji0Up)?.setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.quickLayout)?.setVisibility(View.GONE)
                    isStopAnimator = true
                    startAlwayYaoyiyao()
                }
            }
        }
        //设置快捷评论
        initQuickComment()
    }

    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    override fun touchOutsideHideKeyboard(): Boolean {
        return false
    }

    /**
     * Quick replies are loaded once here when showQuickReplys is true. When it is false, the lists
     * stay empty and emoji0 is hidden below.
     */
    override fun initViewData() {
        getKeyBroadHeight()
        if (params.showQuickReplys) {
            getQuickComment {
                allQuickCommentList.clear()
                nouserQuickCommentList.clear()
                allQuickCommentList.addAll(it)
                nouserQuickCommentList.addAll(it)
            }
        }

        // The back view fades in over 300 ms; the emoji entry animation waits the same 300 ms.
        ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                findViewById<View>(R.id.back)?.setAlpha(value)
            }
            start()
        }
        val content = params.content
        // A prefilled draft puts the cursor at its end and enables send. The draft is not trimmed
        // here, so whitespace-only text still enables the button.
        if (content.isNotEmpty()) {
            findViewById<EditText>(R.id.et_comment)?.setText(content)
            findViewById<EditText>(R.id.et_comment)?.setSelection(content.length)
            findViewById<TextView>(R.id.btn_send)?.setTextColor(ResourceUtils.getColor(R.color._1FFF91))
            findViewById<TextView>(R.id.btn_send)?.setEnabled(true)
        } else {
            findViewById<TextView>(R.id.btn_send)?.setTextColor(ResourceUtils.getColor(R.color._1FFF91_30))
            findViewById<TextView>(R.id.btn_send)?.setEnabled(false)
        }
        val hint = params.hint
        if (hint.isNotEmpty()) findViewById<EditText>(R.id.et_comment)?.setHint(hint)
        //设置输入法模块
        initInputEmoji()
        //初始化输入法表情动画
        if (params.isTalk) initInputEmojiAnima()
        // The create-feed row appears only for notices, the @ button only when mentions are
        // allowed, and emoji0 only when quick replies are on.
        findViewById<LinearLayout>(R.id.layout_create_feed)?.setVisibility(if (params.isClubNotice()) View.VISIBLE else View.GONE)
        findViewById<ImageView>(R.id.btn_choose_at)?.setVisibility(if (isAllowAt()) View.VISIBLE else View.GONE)
        findViewById<FrameLayout>(R.id.emoji0)?.setVisibility(if (params.showQuickReplys) View.VISIBLE else View.GONE)
    }

    /**
     * groupsId and parentId come from Params unchanged. at_users is taken from AtManager at send
     * time.
     */
    fun createComment4Feed(feed: Feed, content: String) {
        val presenter = CommentCreatePresenter()
        val param = CommentCreateParams()
        param.type_id = feed.id
        param.type = "feed"
        param.group_id = params.groupsId
        param.parent_id = params.parentId
        param.text = content
        param.at_users = atManager.getAtUsers()
        presenter.commentCreate(param, feed)
    }

    fun createComment4TV(feed: IslandTvFeedModel, content: String) {
        // TV comments are sent as a danmu with groupsId, parentId and the stored video progress,
        // and with no mentions.
        IVideosPostDanmuPresenter().postDanmu(params.groupsId,params.parentId,content,params.videoProgress,feed)
    }

    private fun createComment4ClubNotice(clubNotice: ClubNotice, content: String) {
        val presenter = CommentCreatePresenter()
        val param = CommentCreateParams()
        param.type_id = clubNotice.id
        param.type = "notice"
        param.group_id = params.groupsId
        param.parent_id = params.parentId
        param.text = content
        param.at_users = atManager.getAtUsers()
        // is_publish_feed follows the create-feed checkbox, which only notices show.
        param.is_publish_feed = isCreateFeed()
        presenter.commentCreate(param, clubNotice = clubNotice)
    }

    override fun onBackPressed() {
        // The trimmed text, or "" if the view is missing. One FeedDetailText event is posted for
        // each non-null target, carrying that target's id and the current isOnEmoji.
        var content = findViewById<EditText>(R.id.et_comment)?.text?.trim()?.toString()
        if (content == null) content = ""
        params.feed?.let { feed ->
            EventBus.getDefault().post(EventModel(EventCode.FeedDetailText, content, feed.id, isOnEmoji))
        }
        params.islandtvFeed?.let { feed ->
            EventBus.getDefault().post(EventModel(EventCode.FeedDetailText, content, feed.id, isOnEmoji))
        }
        params.clubNotice?.let { cNotice ->
            EventBus.getDefault().post(EventModel(EventCode.FeedDetailText, content, cNotice.id, isOnEmoji))
        }
        hideSoftKeyboard(findViewById<EditText>(R.id.et_comment))
        finish()
    }

    /**
     * Every way of closing, including send, goes through here, so the fade transition is always
     * used.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out)
    }

    private fun getKeyBroadHeight() {
        // timer(0) observed on the main thread defers start() to a later main-loop turn, after the
        // current setup. bindUntilEvent drops it if the activity is destroyed first. onResume,
        // onPause and onDestroy use this lateinit field, so initViewData must have run before
        // them.
        keyboardHeightProvider = KeyboardHeightProvider(this)
        Observable.timer(0, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                keyboardHeightProvider.start()
            }
    }

    override fun onResume() {
        super.onResume()
        // The observer is attached only while resumed and detached again in onPause.
        keyboardHeightProvider.setKeyboardHeightObserver(this)
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setKeyboardHeightObserver(null)
    }

    override fun onDestroy() {
        // The shake loop is cancelled before super.onDestroy(); the keyboard provider is closed
        // afterwards.
        atManager.onDestroy()
        yaoyiyaoJob?.cancel()
        super.onDestroy()
        keyboardHeightProvider.close()
    }

    /**
     * Cleared only when the quick panel opens. It is set back to true 500 ms after each
     * zero-height report.
     */
    var isBack: Boolean = true
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Positive heights are ignored. Trace: the first zero report does not close because
        // isFirst is false, and 500 ms later isFirst becomes true. After that, a user-dismissed
        // keyboard reports 0 and calls onBackPressed with isOnEmoji = false.
        if (height <= 0) {
            if (isFirst && isBack) {
                isOnEmoji = false
                onBackPressed()
            }
            // Each zero report starts its own 500 ms coroutine, and each one sets both flags to
            // true when it finishes.
            GlobalScope.launch(Dispatchers.Main) {
                delay(500)
                isFirst = true
                isBack = true
            }
        }
    }

    /**
     * Synchronous: reads the stored config and calls func at once with its quickReplyTexts list.
     * Callers copy that list into their own lists with addAll.
     */
    private fun getQuickComment(func: (ArrayList<AppConfig.QuickReply>) -> Unit) {
        var config = DbHelper.getAppConfig()
        var list = config.quickReplyTexts
        func(list)
    }

    private fun initQuickComment() {
        findViewById<TextView>(R.id.replaceText)?.click {
            handlerQuickComment()
        }
        // Tapping a row replaces the whole input with that reply through setInputValue.
        findViewById<ListView>(R.id.quickListView)?.setOnItemClickListener { parent, view, position, id ->
            setInputValue(nowQuickCommentList[position].text)
        }
        // getView inflates a fresh row on each call without reusing convertView, and getItem
        // returns the position itself.
        quickAdapter = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val v = LayoutInflater.from(this@CreateCommentActivity).inflate(R.layout.item_feeddetail_quicktext, parent, false)
                v.findViewById<TextView>(R.id.text).setText(nowQuickCommentList[position].text)
                return v
            }

            override fun getItem(position: Int): Any {
                return position
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return nowQuickCommentList.size
            }
        }

        findViewById<ListView>(R.id.quickListView)?.setAdapter(quickAdapter)
    }

    /**
     * Called when the panel opens and again from replaceText. With no replies it keeps the panel
     * hidden; otherwise it shows the panel and moves the next batch into view.
     */
    fun handlerQuickComment() {
        if (allQuickCommentList.size == 0) {
            findViewById<ImageView>(R.id.emoji0Down)?.setVisibility(View.GONE)
            findViewById<ImageView>(R.id.emoji0Up)?.setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.quickLayout)?.setVisibility(View.GONE)
        } else {
            findViewById<ImageView>(R.id.emoji0Down)?.setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.emoji0Up)?.setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.quickLayout)?.setVisibility(View.VISIBLE)

            nowQuickCommentList.clear()
            // Takes up to five replies from the front of the unused pool in config order, and
            // fewer when the pool holds less.
            for (index in 0 until 5) {
                if (nouserQuickCommentList.size > 0) {
                    nowQuickCommentList.add(nouserQuickCommentList.get(0))
                    nouserQuickCommentList.removeAt(0)
                }
            }
            quickAdapter.notifyDataSetChanged()

            // Once no unused replies remain the pool is reloaded from the stored app config and both
            // lists restart full; with 7 replies the second tap drains the pool to 0, this reload
            // refills it, and the next tap starts again from the first reply.
            if (nouserQuickCommentList.size < 1) {
                getQuickComment {
                    allQuickCommentList.clear()
                    nouserQuickCommentList.clear()
                    allQuickCommentList.addAll(it)
                    nouserQuickCommentList.addAll(it)
                }
            }
            if (nouserQuickCommentList.size < 1) {
                nouserQuickCommentList.clear()
                nouserQuickCommentList.addAll(allQuickCommentList)
            }
        }
    }

    //评论表情
    private fun initInputEmoji() {
        // Each config entry becomes one TextView: element 0 is displayed and element 1 is appended
        // on tap. An entry with one element is shown but inserts nothing, and an empty entry gives
        // a blank view. Old views are removed first, and any exception leaves the views added so
        // far.
        try {
            val config = DbHelper.getAppConfig()
            val emojiList = config.defaultQuickReplyEmoticons
            findViewById<LinearLayout>(R.id.layout_emojis)?.removeAllViews()
            val textLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A single LayoutParams with a 20 dp left margin is shared by every emoji view.
            textLp.leftMargin = ScreenUtils.dpToPx(20)
            for (arr in emojiList) {
                val item = TextView(this)
                if (arr.size > 0) {
                    item.setText("" + UniCodeUtils.unicodeToString(arr[0]))
                }
                item.gravity = Gravity.CENTER
                item.setTextColor(ResourceUtils.getColor(R.color.white))
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                item.click {
                    if (arr.size > 1) {
                        val value = UniCodeUtils.unicodeToString(arr[1])
                        addInputValue(value)
                    }
                }
                findViewById<LinearLayout>(R.id.layout_emojis)?.addView(item, textLp)
            }
        } catch (e: Exception) {

        }
    }

    //不停的摇奖动画
    var isStopAnimator: Boolean = true
    /**
     * Holds the running shake loop so it can be cancelled when the loop restarts and in onDestroy.
     * isStopAnimator is true while shaking should continue.
     */
    private var yaoyiyaoJob: Job? = null

    /**
     * Repeats the shake every 3000 ms on the main thread while isStopAnimator stays true; a new
     * start cancels the previous loop, and the loop is cancelled when the activity is destroyed.
     */
    fun startAlwayYaoyiyao() {
        yaoyiyaoJob?.cancel()
        yaoyiyaoJob = GlobalScope.launch(Dispatchers.Main) {
            while (isStopAnimator) {
                emoji0Yaoyiyao()
                delay(3000)
            }
        }
    }

    //快捷评论左边icon进行yaoyiyao动画
    fun emoji0Yaoyiyao() {
        // emoji0Up is hidden and pushed 8 dp down before the shake. When the shake ends, it fades
        // in and slides back up over 150 ms.
        findViewById<ImageView>(R.id.emoji0Up)?.setAlpha(0f)
        findViewById<ImageView>(R.id.emoji0Up)?.setTranslationY(ScreenUtils.dpToPx(8).toFloat())
        val shakeObjectAnimator1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.emoji0Icon), "rotation", 0f, 30f)
        val shakeObjectAnimator2 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.emoji0Icon), "rotation", 30f, -30f)
        val shakeObjectAnimator3 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.emoji0Icon), "rotation", -30f, 30f)
        val shakeObjectAnimator4 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.emoji0Icon), "rotation", 30f, -30f)
        val shakeObjectAnimator5 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.emoji0Icon), "rotation", -30f, 0f)
        // setDuration(100) on the set applies to each of the five rotations, which play in
        // sequence 0→30→-30→30→-30→0 and take about 500 ms in all.
        val animatorSet = AnimatorSet()
        // 设置动画顺序播放
        animatorSet.playSequentially(shakeObjectAnimator1, shakeObjectAnimator2, shakeObjectAnimator3, shakeObjectAnimator4, shakeObjectAnimator5)
        // 设置动画时长
        animatorSet.setDuration(100)
        // 设置动画监听器
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                //动画结束的时候出现表情
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.emoji0Up), "alpha", 0f, 1f)
                    .setDuration(150).start()
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.emoji0Up), "translationY", ScreenUtils.dpToPx(8).toFloat(), 0f)
                    .setDuration(150).start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.start()
    }

    //添加插入表情
    fun addInputValue(value: String) {
        // ignoreTextChange is true only during the append. The listener's afterTextChanged then
        // moves the cursor to the end.
        atManager.ignoreTextChange = true
        findViewById<EditText>(R.id.et_comment)?.getEditableText()?.append(value)
        atManager.listener?.afterTextChanged()
        atManager.ignoreTextChange = false
        //增长表情点击埋点
        GrowingIOTrackHelper.quickComments(value, "图形ICON")
    }

    //设置快捷评论文本
    fun setInputValue(value: String) {
        // A quick reply replaces the text completely. AtManager's mention list is then cleared
        // because the earlier text is gone.
        findViewById<EditText>(R.id.et_comment)?.setText("")
        findViewById<EditText>(R.id.et_comment)?.setText(value)
        try {
            if (value != null && value.length > 0) {
                findViewById<EditText>(R.id.et_comment)?.setSelection(value.length);
            }
        } catch (throwable: Throwable) {
        }
        atManager.clearAtUsers()
        //增长快捷评论点击埋点
        GrowingIOTrackHelper.quickComments(value, "文本文案")
    }

    //设置input表情动画
    private fun initInputEmojiAnima() {
        // Items are first placed 40 dp up. After 300 ms each is animated from 40 dp below to 0,
        // one after another. Example: the three fixed views plus six emojis give nine steps of 100
        // ms, about 900 ms.
        val translationDp = ScreenUtils.dpToPx(40).toFloat()
        // Uses no safe call, so emojiLayout must exist in the layout. initInputEmoji runs earlier
        // in initViewData, so the emoji children already exist when they are counted.
        findViewById<LinearLayout>(R.id.emojiLayout).translationY = -translationDp
        //btn_choose_at
        findViewById<ImageView>(R.id.btn_choose_at)?.translationY = -translationDp
        //emoji0
        findViewById<FrameLayout>(R.id.emoji0)?.translationY = -translationDp
        val cnt = findViewById<LinearLayout>(R.id.layout_emojis)?.childCount ?: 0
        for (i in 0 until cnt) {
            findViewById<LinearLayout>(R.id.layout_emojis)?.getChildAt(i)?.translationY = -translationDp
        }
        // The coroutine runs on the main thread in GlobalScope, and its 300 ms delay matches the
        // fade of the back view.
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            val animatorList: MutableList<ObjectAnimator?> = java.util.ArrayList()
            animatorList.add(ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.emojiLayout), "translationY", translationDp, 0f))
            animatorList.add(ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.btn_choose_at), "translationY", translationDp, 0f))
            animatorList.add(ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.emoji0), "translationY", translationDp, 0f))
            val emojiAnimatorList: MutableList<ObjectAnimator?> = java.util.ArrayList()
            val emojiCnt = findViewById<LinearLayout>(R.id.layout_emojis)?.childCount ?: 0
            for (i in 0 until emojiCnt) {
                val oa = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.layout_emojis)?.getChildAt(i), "translationY", translationDp, 0f)
                emojiAnimatorList.add(oa)
            }
            animatorList.addAll(emojiAnimatorList)
            //创建动画集合
            val animatorSet = AnimatorSet()
            val animators = animatorList.toTypedArray()
            // The fixed views move first, in order, followed by each emoji from left to right.
            animatorSet.playSequentially(*animators)
            animatorSet.setDuration(100)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animatorSet.start()
        }
    }
}
