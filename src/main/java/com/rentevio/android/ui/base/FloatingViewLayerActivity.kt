/*
 * Adds two draggable floating widgets to every activity that extends this class: a music player
 * and a badge that shows a post being published. Both are attached directly to the window's decor
 * FrameLayout. State shared across activities lives in the companion object: a view-state LiveData
 * that drives the player's expand, collapse and remove, two position LiveData that each activity
 * observes so the widgets reappear where they were last dropped, and one rotation animator for the
 * avatar. afterInitViewData builds the player when showFloatingViewIfAvailable allows, and
 * createCreateingView builds the badge while a post is publishing. Touch listeners turn gestures
 * into drags, edge snapping, drop-to-delete or taps routed to child controls, while EventBus
 * events for like state, music status and post results update the views. Playback goes through
 * MediaManager, and with the record-audio permission a bar visualizer tied to its audio session is
 * shown along the bottom.
 */
package com.rentevio.android.ui.base

import android.Manifest.permission
import android.animation.Animator
import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.TRANSLATION_X
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData

import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.data.model.FloatingPlayerPosition
import com.rentevio.android.data.model.MusicModel
import com.rentevio.android.http.request.gateway.LikeParams
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.media.MediaManager
import com.rentevio.android.ui.dialog.TipsDialog
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setCircleImage
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setMarginPxAndGravity
import com.rentevio.android.ui.module.feed.activity.FeedWatcherActivity
import com.rentevio.android.ui.module.feed.utils.CreateFeedUtils
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherDecorationView
import com.rentevio.android.ui.mvp.LikePresenter
import com.rentevio.android.ui.view.music.BarVisualizer
import com.rentevio.android.ui.view.widget.CirclePercentView
import com.rentevio.android.ui.view.widget.FloatingPlayerGradientView
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.RespectAnimationUtil
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.island.LoveManager

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("ClickableViewAccessibility")
abstract class FloatingViewLayerActivity : UIControlLayerActivity() {

    companion object {

        /**
         * One rotation animator shared by every instance. It sweeps 0 to 360 degrees linearly in
         * 10 seconds and restarts forever, so the avatar keeps spinning at a steady rate across
         * activities. Each instance adds its own update listener in afterInitViewData and removes
         * it in onDestroy.
         */
        private val avatarAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
            setEvaluator(FloatEvaluator())
            duration = 10000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
        }

        private var isCanShowDeleteView = true
        private var isCanHideDeleteView = true

        /**
         * Pointer movement in pixels that must be exceeded on either axis before a touch counts as
         * a drag. At a density of 3 this is 45 px, so a finger that wanders 30 px still counts as
         * a tap.
         */
        private val DRAG_TRIGGER: Int = ScreenUtils.dpToPx(15)
        /**
         * Milliseconds used in two ways. Holding longer than this before moving reveals the delete
         * strip, and a tap counts only if a child control saw its down event less than this long
         * before the up.
         */
        private const val CLICK_INTERVAL = 200

        /**
         * Last resting place of the player, shared by all activities. It starts on the left edge
         * with its top 25dp above the vertical middle of the screen, and each instance observes it
         * to place its own copy of the view.
         */
        private val currentPosition =
            MutableLiveData(
                FloatingPlayerPosition(
                    0,
                    ScreenUtils.screenHeight / 2 - ScreenUtils.dpToPx(25),
                    0,
                    0,
                    true
                )
            )

        /**
         * Same kind of shared position, kept separately for the publish badge so that moving one
         * widget never moves the other.
         */
        private val createCurrentPosition =
            MutableLiveData(
                FloatingPlayerPosition(
                    0,
                    ScreenUtils.screenHeight / 2 - ScreenUtils.dpToPx(25),
                    0,
                    0,
                    true
                )
            )

        /**
         * Delay in milliseconds (3 seconds) between showing the publish-succeeded badge and
         * removing it from the window.
         */
        private const val CREATING_GOTO_FEED_TIME=1000*3L

        /**
         * Player panel state shared by all activities: -1 before first use, 0 removes the player
         * and stops music, 1 expands the side panel, 2 collapses it with animation, and 3
         * collapses it at once. Only instances that built the player observe it.
         */
        private val viewState = MutableLiveData(-1)

        /**
         * While a voice chat room is open, starting FM first asks for confirmation. The room is
         * closed only after the user accepts, so declining leaves both the room and the player
         * untouched.
         */
        fun showFM(context: Context, feed: Feed? = null) {
            if (FloatingViewLayer4ClubRoomActivity.isClubRoomOpen()) {
                TipsDialog.showTipsDialog(
                    context,
                    "使用FM功能会退出语聊房间\n继续吗？",
                    cancel = "取消",
                    ok = "继续"
                ) {
                    FloatingViewLayer4ClubRoomActivity.removeClubRoom()
                    showFMView(feed)
                }
            } else {
                showFMView(feed)
            }
        }


        /**
         * Opens the panel unless it is already open. It then advances to the next track when no
         * feed is given, or toggles playback of the given feed.
         */
        private fun showFMView(feed: Feed? = null) {
            if (!isFMOpen())
                viewState.postValue(1)
            if (feed == null)
                MediaManager.playNext()
            else
                MediaManager.toggleMusic(feed)
        }

        /**
         * Open means any positive state, so 1, 2 and 3 all count, while -1, 0 and a null value do
         * not.
         */
        fun isFMOpen() = (viewState.value ?: 0) > 0

        /**
         * Posting 0 makes every observing instance run deletePlayer, which detaches the view and
         * stops music.
         */
        fun removeFM() {
            viewState.postValue(0)
        }
    }

    /**
     * Time of the last down on the player, used during a move to tell a long press from a quick
     * touch; it is reset to 0 on up. floatingViewTouchTime4Create plays the same role for the
     * badge.
     */
    private var floatingViewTouchTime: Long = 0
    private var floatingViewTouchTime4Create: Long = 0

    /**
     * Read on every animation frame by animatorListener to find the avatar, so it is null until
     * afterInitViewData has inflated the player.
     */
    val binding: View? get() = floatingView
    private var floatingView: View? = null
    private var floatingCreateingView: View? = null
    private lateinit var bottomDeleteView: View
    private lateinit var deletePress: LinearLayout
    private lateinit var deleteNormal: LinearLayout
    private var createDeleteView: View? = null
    private lateinit var createdeletePress: LinearLayout
    private lateinit var createdeleteNormal: LinearLayout


    private var lastClickTime: Long = 0
    private var lastDownTime4CreateLayout: Long = 0
    /**
     * Down times recorded by the child controls' own listeners. The outer drag listener compares
     * them with the up time to decide which control was tapped.
     */
    private var lastLikedDownTIme: Long = 0
    private var lastPlayDownTime: Long = 0
    private var lastDiscDownTime: Long = 0
    private var lastNextDownTime: Long = 0
    /**
     * Minimum gap in milliseconds between two like actions; onLikedClicked ignores taps that come
     * closer together.
     */
    private val timeInterval = 500
    /**
     * Pointer position inside the player at its down event; later moves compute dx and dy against
     * it.
     */
    private var lastX: Int = 0
    private var lastY: Int = 0
    private var lastRawX: Int = 0
    private var lastRawY: Int = 0
    private var moving: Boolean = false//是否拖动了
    private var isFloatingViewMove: Boolean = false//是否拖动了

    /**
     * The badge's counterparts of the player's drag fields, kept apart so the two widgets can be
     * dragged independently.
     */
    private var llastX: Int = 0
    private var llastY: Int = 0
    private var llastRawX: Int = 0
    private var llastRawY: Int = 0
    private var lmoving: Boolean = false//是否拖动了
    private var isFloatingViewMove4Create: Boolean = false//是否拖动了

    /**
     * False until the first onResume. The first resume only sets it; every later resume refreshes
     * the player from the current feed.
     */
    private var isAlreadyShowMusicView = false
    /**
     * Bottom strip that holds the bar visualizer. changeVisView rebuilds it, and removeVisView
     * tears it down and nulls both fields.
     */
    private var musicView: View? = null
    private var waveVisualizer: BarVisualizer? = null
    private var musicModel: MusicModel = MusicModel()
    /**
     * Height of the drop-to-delete strip, 64dp. The drag code treats a view whose top lies lower
     * than the screen height minus 64dp as being over it.
     */
    private val deleteViewHeight = ScreenUtils.dpToPx(64).toFloat()

    /**
     * Schedules the automatic collapse. Each time the panel opens, runnable is posted to fire 5
     * seconds later and post state 2, and every state change first cancels any pending post, so
     * the timer restarts.
     */
    private val handler = Handler()
    private val runnable = Runnable {
        viewState.postValue(2)
    }
    /**
     * Turns each frame of the shared animator into the avatar's rotation. It looks the view up on
     * every frame, so it does nothing while the player is absent.
     */
    private var animatorListener = ValueAnimator.AnimatorUpdateListener {
        val ivFloatingPlayerAvatar: ImageView? = binding?.findViewById(R.id.ivFloatingPlayerAvatar)
        ivFloatingPlayerAvatar?.rotation = it.animatedValue as Float
    }

    /**
     * Every resume after the first reloads the avatar, like icon, gradient and visualizer from
     * MediaManager.currentFeed, so changes made while this activity was paused show up. It then
     * gives focus to whichever floating views exist.
     */
    override fun onResume() {
        super.onResume()
        if (isAlreadyShowMusicView) {
            musicFeedChange()
        } else {
            isAlreadyShowMusicView = true
        }
        floatingView?.requestFocus()
        floatingCreateingView?.requestFocus()
    }

    /**
     * Only expands the panel; unlike showFMView it starts no playback.
     */
    fun showPlayer() {
        viewState.postValue(1)
    }

    /**
     * Action run when the badge is tapped. It is a no-op while publishing and after success, and
     * it reopens the create flow after a failure, as set by successCreateingView.
     */
    private var gotoCreateFeedFunc = {}
    /**
     * Builds the publish badge only while MemoryStaticObject.isOpenCreateing is set. It adds a
     * hidden delete strip along the bottom, inflates the badge with the stored avatar, wires drag
     * and tap handling, restarts the progress ring from the stored percentage and attaches the
     * badge at its shared position before the base call.
     */
    override fun createCreateingView() {
        if (MemoryStaticObject.isOpenCreateing) {
            // This strip is separate from the player's strip, so each widget shows and highlights
            // its own drop target.
            val view = layoutInflater.inflate(
                R.layout.root_bottom_delete_player,
                window.decorView as FrameLayout,
                false
            )
            createDeleteView = view
            view.findViewById<TextView>(R.id.deleteText).setText("拖到此处删除")
            createdeleteNormal = view.findViewById(R.id.deleteNormal)
            createdeletePress = view.findViewById(R.id.deletePress)
            (window.decorView as FrameLayout).addView(
                view,
                FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    deleteViewHeight.toInt()
                ).apply {
                    gravity = Gravity.BOTTOM
                }
            )
            view.visibility = View.INVISIBLE
            // Inflated with no parent, so the layout params given when it is added to the decor
            // view decide its size and gravity.
            floatingCreateingView = LayoutInflater.from(this)
                .inflate(R.layout.view_floating_createfeeding, null)
            floatingCreateingView
                ?.findViewById<ImageView>(R.id.createingImage)?.radius(22)
            // Loads the stored avatar. The same default drawable is used as placeholder and on
            // error.
            floatingCreateingView?.findViewById<ImageView>(R.id.createingImage)!!.setImage(
                MemoryStaticObject.createingAvatar,
                true,
                placeholderResId = R.drawable.createing_defalut_image,
                errorResId = R.drawable.createing_defalut_image
            )
            floatingCreateingView?.findViewById<View>(R.id.createingShadow)?.visibility =
                View.VISIBLE

            // Replays the stored badge position on the badge.
            createCurrentPosition.observe(this) {
                // The observation is bound to this activity's lifecycle, so each open activity
                // places its own copy of the badge at the last dropped position.
                floatingCreateingView?.setMarginPxAndGravity(
                    it.left,
                    it.top,
                    it.right,
                    it.bottom,
                    it.isleft
                )
            }
            floatingCreateingView?.setOnTouchListener { view, event ->
                when (event.action) {
                    // Starts a new gesture. It remembers the down time and pointer position and
                    // clears the moved flag, so the up branch can tell a drag from a tap.
                    MotionEvent.ACTION_DOWN -> {
                        floatingViewTouchTime4Create = System.currentTimeMillis()
                        isFloatingViewMove4Create = false
                        llastX = event.x.roundToInt()
                        llastY = event.y.roundToInt()
                        llastRawX = event.rawX.roundToInt()
                        llastRawY = event.rawY.roundToInt()
                        lmoving = true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        //长按显示删除按钮
                        if (System.currentTimeMillis() - floatingViewTouchTime4Create > CLICK_INTERVAL) {
                            // After 200 ms of holding, any move reveals the delete strip, so a
                            // quick flick does not flash it.
                            showCreateDelete(true)
                        }
                        // event.x is relative to the view, and the view itself follows the finger,
                        // so dx and dy measure how far the finger has slipped from the point it
                        // grabbed.
                        val dx: Int = event.x.roundToInt() - llastX
                        val dy: Int = event.y.roundToInt() - llastY
                        // Jitter within DRAG_TRIGGER on both axes is consumed without moving
                        // anything, which keeps the gesture eligible as a tap.
                        if (abs(dx) <= DRAG_TRIGGER && abs(dy) <= DRAG_TRIGGER) {
                            return@setOnTouchListener true
                        }

                        isFloatingViewMove4Create = true
                        // Highlights the drop target when the projected top would fall in the
                        // bottom 64dp band. On a 2000 px tall screen at density 3, that is any top
                        // beyond 1808 px.
                        if (view.y.toInt() + dy > ScreenUtils.screenHeight - ScreenUtils.dpToPx(64)) {
                            //显示删除选中状态
                            createdeleteLayoutIsSelect(true)
                        } else {
                            //取消删除选中状态
                            createdeleteLayoutIsSelect(false)
                        }
                        // Clamps left into the range 0 to screen width minus view width. With a
                        // 1080 px screen and a 200 px badge, a computed left of 950 becomes 880.
                        var left = view.x.toInt() + dx
                        left = when {
                            left < 0 -> 0
                            left + view.width > ScreenUtils.screenWidth -> ScreenUtils.screenWidth - view.width
                            else -> left
                        }

                        // Keeps the top below the status bar, and pulls it back when the view
                        // would pass the decor view's bottom.
                        var top = view.y.toInt() + dy
                        top = when {
                            top < ScreenUtils.statusBarHeight -> ScreenUtils.statusBarHeight
                            top + view.height > window.decorView.height -> window.decorView.height - view.width
                            else -> top
                        }
                        // Moves the badge by rewriting its margins with left gravity, so during a
                        // drag the position is always measured from the left edge.
                        view.apply { setMarginPxAndGravity(left, top, 0, 0, true) }
                    }
                    // At the end of a gesture the long-press clock is reset and the delete strip
                    // hidden, whether the gesture was a drag or a tap.
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        floatingViewTouchTime4Create = 0
                        showCreateDelete(false)
                        val dx: Int = event.x.roundToInt() - llastX
                        val dy: Int = event.y.roundToInt() - llastY

                        //是否移动了
                        if (isFloatingViewMove4Create) {
                            // The side to snap to comes from the finger's screen position, not the
                            // badge's. A finger at x 500 on a 1080 px screen snaps left.
                            val left = event.rawX < ScreenUtils.screenWidth / 2
                            // When dropped over the bottom band, the publish state is cleared and
                            // both the badge and its strip leave the window. Because
                            // isOpenCreateing is now false, a later createCreateingView builds
                            // nothing.
                            if (view.y.toInt() > ScreenUtils.screenHeight - ScreenUtils.dpToPx(64)) {
                                MemoryStaticObject.createProgressPosition = 0
                                MemoryStaticObject.isOpenCreateing = false
                                floatingCreateingView?.let {
                                    if (it.isAttachedToWindow) {
                                        (window.decorView as FrameLayout).removeView(
                                            it
                                        )
                                    }
                                }
                                createDeleteView?.let {
                                    if (it.isAttachedToWindow) {
                                        (window.decorView as FrameLayout).removeView(it)
                                    }
                                }
                            } else {
                                // Otherwise the badge slides to the chosen edge over 300 ms: left
                                // by its current x, or right by the gap to the screen edge. At x
                                // 700 with width 200 on a 1080 px screen, it moves 180 px right.
                                with(
                                    ObjectAnimator.ofFloat(
                                        view,
                                        TRANSLATION_X,
                                        if (left) -view.x.toInt().toFloat() else (ScreenUtils.screenWidth - (view.x.toInt() + view.width)).toFloat()
                                    )
                                ) {
                                    duration = 300
                                    val isLeft = left
                                    addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {}
                                        // Translation is cleared before the margins and gravity
                                        // for the chosen side are applied, so the badge never
                                        // carries both offsets at once. The result is stored in
                                        // createCurrentPosition for other activities.
                                        override fun onAnimationEnd(animation: Animator) {
                                            view.apply { translationX = 0f }.apply {
                                                setMarginPxAndGravity(
                                                    0,
                                                    view.y.toInt(),
                                                    0,
                                                    0,
                                                    isLeft
                                                )
                                                createCurrentPosition.postValue(
                                                    FloatingPlayerPosition(
                                                        0,
                                                        view.y.toInt(),
                                                        0,
                                                        0,
                                                        isLeft
                                                    )
                                                )
                                            }
                                        }

                                        override fun onAnimationCancel(animation: Animator) {}
                                        override fun onAnimationRepeat(animation: Animator) {}
                                    })
                                    start()
                                }
                            }
                        } else {
                            //CLick
                            if (System.currentTimeMillis() - lastDownTime4CreateLayout < CLICK_INTERVAL) {
                                // A tap counts only if the inner layout saw a down within 200 ms
                                // and the finger moved less than DRAG_TRIGGER on each axis.
                                if (abs(dx) < DRAG_TRIGGER && abs(dy) < DRAG_TRIGGER) {
                                    gotoCreateFeed()
                                }
                            }
                        }
                    }
                }
                // Consuming every event keeps the gesture on the badge, so the move and up events
                // keep arriving here.
                true
            }

            // Returns false, so this listener only watches. The time it records is what lets the
            // outer up branch recognise a quick tap on this area.
            floatingCreateingView?.findViewById<LinearLayout>(R.id.layout_floating_createfeeding)
                ?.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastDownTime4CreateLayout = System.currentTimeMillis()
                }
                false
            }

            // The ring resumes from the last stored percentage and climbs to 95 over 3 seconds.
            // Each frame is written back to MemoryStaticObject, so a badge built in another
            // activity continues from the same point. It never reaches 100 on its own;
            // successCreateingView hides it instead.
            val startpercent = MemoryStaticObject.createProgressPosition.toFloat()
            ObjectAnimator.ofFloat(floatingCreateingView?.findViewById<CirclePercentView>(R.id.circlePercentView)!!,"percentage",startpercent,95f).apply {
                addUpdateListener {
                    MemoryStaticObject.createProgressPosition = it.animatedValue.toString().toFloat().toInt()
                }
                duration = 3000
                start()
            }

            // Attaches the badge only if it is not already in the window. Top gravity, a left or
            // right edge and a top margin reproduce the last stored position.
            floatingCreateingView?.let {
                if (!it.isAttachedToWindow) {
                    (window.decorView as FrameLayout).addView(
                        it,
                        FrameLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT
                        ).apply {
                            gravity =
                                Gravity.TOP or if (createCurrentPosition.value!!.isleft) Gravity.LEFT else Gravity.RIGHT
                            topMargin = createCurrentPosition.value!!.top
                        }
                    )
                }
            }
            super.createCreateingView()
        }
    }

    /**
     * After the base handling, the badge is detached if it is in the window.
     */
    override fun deleteCreateingView() {
        super.deleteCreateingView()
        floatingCreateingView?.let {
            if (it.isAttachedToWindow){
                (window.decorView as FrameLayout).removeView(it)
            }
        }
    }

    /**
     * Receives post results on the main thread. A first event object that is a Feed marks success;
     * anything else, including an empty list, marks failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceiveReportFeed(eventModel : EventModel){
        if (eventModel.eventCode == EventCode.ReportFeedRefresh){
            val objects = eventModel.getObject()
            if (objects != null && objects.isNotEmpty() && eventModel.getObject()[0] is Feed)
                successCreateingView(true)
            else
                successCreateingView(false)
        }
    }

    /**
     * Both outcomes clear the stored progress and the publishing flag, replace the ring and shadow
     * with a success or failure background, and set what a tap on the badge does.
     */
    private fun successCreateingView(isSuccess:Boolean) {
        MemoryStaticObject.createProgressPosition = 0
        MemoryStaticObject.isOpenCreateing = false
        if (isSuccess){
            floatingCreateingView?.findViewById<TextView>(R.id.createingText)?.setText("发布成功")
            floatingCreateingView?.findViewById<View>(R.id.successBG)?.visibility=View.VISIBLE
            gotoCreateFeedFunc = {

            }
        }else{
            floatingCreateingView?.findViewById<TextView>(R.id.createingText)?.setText("发布失败")
            floatingCreateingView?.findViewById<View>(R.id.failBG)?.visibility=View.VISIBLE
            // After a failure, a tap reopens the create flow for a fresh attempt; after success, a
            // tap does nothing.
            gotoCreateFeedFunc = {
                CreateFeedUtils.gotoCreateFeed(this,null,"首页")
            }
        }
        floatingCreateingView?.findViewById<CirclePercentView>(R.id.circlePercentView)?.visibility=View.GONE
        floatingCreateingView?.findViewById<View>(R.id.createingShadow)?.visibility = View.GONE
        // Only success removes the badge and its strip automatically, 3 seconds later on the main
        // thread. A failure badge stays until it is dragged away or deleteCreateingView removes
        // it. The coroutine runs in GlobalScope, so it is not tied to this activity's lifecycle.
        if (isSuccess){
            GlobalScope.launch(Dispatchers.Main) {
                delay(CREATING_GOTO_FEED_TIME)
                floatingCreateingView?.let {
                    if (it.isAttachedToWindow){
                        (window.decorView as FrameLayout).removeView(it)
                    }
                }
                createDeleteView?.let {
                    if (it.isAttachedToWindow){
                        (window.decorView as FrameLayout).removeView(it)
                    }
                }
            }
        }
    }
    private fun gotoCreateFeed() {
        gotoCreateFeedFunc()
    }

    /**
     * Builds the floating player unless a subclass returns false from showFloatingViewIfAvailable.
     * It sets up a hidden delete strip at the bottom, the player view and its touch handling, and
     * observers for the shared position and panel state. It ends with musicStatusChange, which
     * attaches the player if something is playing or buffering.
     */
    override fun afterInitViewData() {
        super.afterInitViewData()
        if (showFloatingViewIfAvailable()) {
            bottomDeleteView = layoutInflater.inflate(
                R.layout.root_bottom_delete_player,
                window.decorView as FrameLayout,
                false
            )
            deleteNormal = bottomDeleteView.findViewById(R.id.deleteNormal)
            deletePress = bottomDeleteView.findViewById(R.id.deletePress)
            bottomDeleteView.findViewById<TextView>(R.id.deleteText).text = "播放器拖到此处删除"
            (window.decorView as FrameLayout).addView(
                bottomDeleteView,
                FrameLayout.LayoutParams(
                    MATCH_PARENT,
                    deleteViewHeight.toInt()
                ).apply {
                    gravity = Gravity.BOTTOM
                }
            )
            bottomDeleteView.visibility = View.INVISIBLE
            floatingView = LayoutInflater.from(this)
                .inflate(R.layout.view_floating_player, null)
            // Hooks this activity into the shared animator. The listener has to come off in
            // onDestroy, or the animator keeps a reference to this instance.
            avatarAnimator.addUpdateListener(animatorListener)

            // 悬浮播放器的拖动与点击
            floatingView?.setOnTouchListener { view, event ->
                when (event.action) {
                    // Same down handling as the badge: the time and position are recorded and the
                    // moved flag is cleared.
                    MotionEvent.ACTION_DOWN -> {
                        floatingViewTouchTime = System.currentTimeMillis()
                        isFloatingViewMove = false
                        lastX = event.x.roundToInt()
                        lastY = event.y.roundToInt()
                        lastRawX = event.rawX.roundToInt()
                        lastRawY = event.rawY.roundToInt()
                        moving = true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        //长按显示删除按钮
                        if (System.currentTimeMillis() - floatingViewTouchTime > CLICK_INTERVAL) {
                            showDelete(true)
                        }
                        val dx: Int = event.x.roundToInt() - lastX
                        val dy: Int = event.y.roundToInt() - lastY
                        if (abs(dx) <= DRAG_TRIGGER && abs(dy) <= DRAG_TRIGGER) {
                            return@setOnTouchListener true
                        }

                        isFloatingViewMove = true
                        if (view.y.toInt() + dy > ScreenUtils.screenHeight - ScreenUtils.dpToPx(64)) {
                            //显示删除选中状态
                            deleteLayoutIsSelect(true)
                        } else {
                            //取消删除选中状态
                            deleteLayoutIsSelect(false)
                        }
                        // Dragging collapses an expanded panel instantly through state 3, so the
                        // player moves in its compact form.
                        when (viewState.value) {
                            1 -> {
                                viewState.postValue(3)
                            }
                        }
                        var left = view.x.toInt() + dx
                        left = when {
                            left < 0 -> 0
                            left + view.width > ScreenUtils.screenWidth -> ScreenUtils.screenWidth - view.width
                            else -> left
                        }

                        var top = view.y.toInt() + dy
                        top = when {
                            top < ScreenUtils.statusBarHeight -> ScreenUtils.statusBarHeight
                            top + view.height > window.decorView.height -> window.decorView.height - view.width
                            else -> top
                        }
                        view.apply { setMarginPxAndGravity(left, top, 0, 0, true) }
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        floatingViewTouchTime = 0
                        showDelete(false)
                        val dx: Int = event.x.roundToInt() - lastX
                        val dy: Int = event.y.roundToInt() - lastY

                        //是否移动了
                        if (isFloatingViewMove) {
                            // Same side choice as the badge, made from the finger's screen x.
                            val left = event.rawX < ScreenUtils.screenWidth / 2
                            if (view.y.toInt() > ScreenUtils.screenHeight - ScreenUtils.dpToPx(64)) {
                                // Dropping over the delete band posts state 0, so removal runs
                                // through the state observer in every activity observing it.
                                viewState.postValue(0)
                            } else {
                                with(
                                    ObjectAnimator.ofFloat(
                                        view,
                                        TRANSLATION_X,
                                        if (left) -view.x.toInt().toFloat() else (ScreenUtils.screenWidth - (view.x.toInt() + view.width)).toFloat()
                                    )
                                ) {
                                    duration = 300
                                    var isLeft = left
                                    addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {}
                                        // Storing the snapped spot in currentPosition makes the
                                        // player reappear there in other activities and whenever
                                        // musicStatusChange adds it again.
                                        override fun onAnimationEnd(animation: Animator) {
                                            view.apply { translationX = 0f }.apply {
                                                setMarginPxAndGravity(
                                                    0,
                                                    view.y.toInt(),
                                                    0,
                                                    0,
                                                    isLeft
                                                )
                                                currentPosition.postValue(
                                                    FloatingPlayerPosition(
                                                        0,
                                                        view.y.toInt(),
                                                        0,
                                                        0,
                                                        isLeft
                                                    )
                                                )
                                            }
                                        }

                                        override fun onAnimationCancel(animation: Animator) {}
                                        override fun onAnimationRepeat(animation: Animator) {}
                                    })
                                    start()
                                }
                            }
                        } else {
                            //CLick
                            if (System.currentTimeMillis() - lastDiscDownTime < CLICK_INTERVAL) {
                                // Tap routing checks disc, play, like and next in that order and
                                // stops at the first child whose down time is within 200 ms. A tap
                                // elsewhere on the player does nothing.
                                if (abs(dx) < DRAG_TRIGGER && abs(dy) < DRAG_TRIGGER) {
                                    onDiscClicked()
                                    return@setOnTouchListener true
                                }
                            }
                            if (System.currentTimeMillis() - lastPlayDownTime < CLICK_INTERVAL) {
                                if (abs(dx) < DRAG_TRIGGER && abs(dy) < DRAG_TRIGGER) {
                                    onPlayClicked()
                                    return@setOnTouchListener true
                                }
                            }
                            if (System.currentTimeMillis() - lastLikedDownTIme < CLICK_INTERVAL) {
                                if (abs(dx) < DRAG_TRIGGER && abs(dy) < DRAG_TRIGGER) {
                                    onLikedClicked()
                                    return@setOnTouchListener true
                                }
                            }
                            if (System.currentTimeMillis() - lastNextDownTime < CLICK_INTERVAL) {
                                if (abs(dx) < DRAG_TRIGGER && abs(dy) < DRAG_TRIGGER) {
                                    onNextClicked()
                                    return@setOnTouchListener true
                                }
                            }
                        }
                    }
                }
                true
            }

            // Each child listener only timestamps its down event and returns false, leaving the
            // decision to the outer up branch.
            floatingView?.findViewById<ImageView>(R.id.viewFloatingPlayerPlay)
                ?.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastPlayDownTime = System.currentTimeMillis()
                }
                false
            }

            floatingView?.findViewById<FrameLayout>(R.id.loveLayout)
                ?.setOnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        lastLikedDownTIme = System.currentTimeMillis()
                    }
                    false
                }

            floatingView?.findViewById<FrameLayout>(R.id.flFloatingPlayerDisc)
                ?.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastDiscDownTime = System.currentTimeMillis()
                }
                false
            }

            floatingView?.findViewById<ImageView>(R.id.ivFloatingPlayerNext)
                ?.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    lastNextDownTime = System.currentTimeMillis()
                }
                false
            }

            // Each observing activity moves its own player view whenever any activity stores a new
            // position.
            currentPosition.observe(this@FloatingViewLayerActivity) {
                floatingView?.setMarginPxAndGravity(
                    it.left,
                    it.top,
                    it.right,
                    it.bottom,
                    it.isleft
                )
            }
            // Every state change first cancels a pending auto-collapse, so only the latest
            // expansion's 5-second timer can fire.
            viewState.observe(this@FloatingViewLayerActivity) { state ->
                handler.removeCallbacks(runnable)
                // All states, 0 included, act only when the panel can be found in this activity's
                // player view.
                floatingView?.findViewById<LinearLayout>(R.id.llFloatingPlayerPanel)?.let {
                    when (state) {
                        1 -> {
                            // Expansion animates the panel width from 0 to 146dp in 200 ms and
                            // starts only from a fully collapsed panel. It then schedules the
                            // collapse for 5 seconds later.
                            if (it.width == 0) {
                                with(
                                    ValueAnimator.ofFloat(
                                        0f,
                                        ScreenUtils.dpToPx(146).toFloat()
                                    )
                                ) {
                                    duration = 200
                                    addUpdateListener { animator ->
                                        ViewUtils.setViewWidth(
                                            it,
                                            (animator.animatedValue as Float).toInt()
                                        )
                                    }
                                    start()
                                }
                                handler.postDelayed(runnable, 5000)
                            }
                        }

                        2 -> {
                            // The animated collapse starts only from the full 146dp width, so a
                            // panel caught mid-animation is left as it is. When the width already
                            // reads 0, a zero-duration animator sets it to 0 straight away.
                            if (it?.width == ScreenUtils.dpToPx(146)) {
                                with(
                                    ValueAnimator.ofFloat(
                                        ScreenUtils.dpToPx(146).toFloat(),
                                        0f
                                    )
                                ) {
                                    duration = 200
                                    addUpdateListener { animator ->
                                        ViewUtils.setViewWidth(
                                            it,
                                            (animator.animatedValue as Float).toInt()
                                        )
                                    }
                                    start()
                                }
                            }
                            if (it?.width == 0) {
                                with(
                                    ValueAnimator.ofFloat(
                                        ScreenUtils.dpToPx(146).toFloat(),
                                        0f
                                    )
                                ) {
                                    duration = 0
                                    addUpdateListener { animator ->
                                        ViewUtils.setViewWidth(
                                            it,
                                            (animator.animatedValue as Float).toInt()
                                        )
                                    }
                                    start()
                                }
                            }
                        }

                        // State 3 skips the width checks and collapses with zero duration, leaving
                        // the width at 0 at once whatever it was.
                        3 -> {
                            with(ValueAnimator.ofFloat(ScreenUtils.dpToPx(146).toFloat(), 0f)) {
                                duration = 0
                                addUpdateListener { animator ->
                                    ViewUtils.setViewWidth(
                                        it,
                                        (animator.animatedValue as Float).toInt()
                                    )
                                }
                                start()
                            }
                        }

                        // State 0 tears down the visualizer and the player and stops music.
                        0 -> {
                            deletePlayer()
                        }
                    }
                }
            }
            musicStatusChange()
        }
    }

    /**
     * Any down outside the player's rectangle collapses the panel. The touch's raw coordinates are
     * compared against the view's position in its window.
     */
    override fun onGlobalTouchDown(ev: MotionEvent) {
        super.onGlobalTouchDown(ev)
        floatingView?.let {
            if (it.isAttachedToWindow) {
                val x = ev.rawX
                val y = ev.rawY
                val location = IntArray(2)
                it.getLocationInWindow(location)
                if (x < location[0] || x > location[0] + it.width || y > location[1] + it.height || y < location[1]) {
                    viewState.postValue(2)
                }
            }
        }
    }

    /**
     * Debounced to one action per 500 ms. The heart animation plays on every accepted tap, but a
     * like request goes out only when the current feed is not yet liked; an already liked feed is
     * not unliked here.
     */
    private fun onLikedClicked() {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - lastClickTime > timeInterval) {
            lastClickTime = currentClickTime
            floatingView?.findViewById<ImageView>(R.id.ivFloatingplayerLiked)?.apply {
                RespectAnimationUtil.playAnimation4Like(this)
                if (MediaManager.currentFeed.value == null) {
                    return@apply
                }
                val visitor = MediaManager.currentFeed.value?.visitor
                //判断点赞状态
                if (MediaManager.currentFeed.value == null || visitor == null || !visitor.isLiked) {
                    //点赞
                    val id = MediaManager.currentFeed.value!!.id
                    // The request targets type "feed" with the current id. A non-null response
                    // broadcasts an AllLike event, while the local visitor state is updated right
                    // away through LoveManager without waiting for the response.
                    LikePresenter().like(LikeParams().apply {
                        type_id = id
                        type = "feed"
                    }, success = {
                        //广播点赞事件
                        if (it != null)
                            EventBus.getDefault().post(
                                EventModel(
                                    EventCode.AllLike,
                                    id,
                                    MediaManager.currentFeed.value!!
                                )
                            )
                    })

                    if (MediaManager.currentFeed != null){
                        MediaManager.currentFeed.value!!.visitor = LoveManager().handlerfeedData(MediaManager.currentFeed.value!!).visitor
                    }

                }
            }
        }
    }

    /**
     * Like events from anywhere in the app update MediaManager only while this activity is resumed
     * and the event's first object equals the current feed id, so paused activities do not apply
     * the change again. A music status change is handled in any state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedLiked(eventModel: EventModel) {
        when (eventModel.getEventCode()) {
            EventCode.AllUnLike -> {
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    val id = MediaManager.currentFeed.getValue()?.id
                    if (TextUtils.equals(id, eventModel.getObject().get(0) as String)) {
                        MediaManager.onFeedLiked(false)
                    }
                }
            }

            EventCode.AllLike -> {
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    val id = MediaManager.currentFeed.getValue()?.id
                    if (TextUtils.equals(id, eventModel.getObject().get(0) as String)) {
                        MediaManager.onFeedLiked(true)
                    }
                }
            }

            EventCode.AllCancelLike -> {
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    val id = MediaManager.currentFeed.getValue()?.id
                    if (TextUtils.equals(id, eventModel.getObject().get(0) as String)) {
                        MediaManager.onFeedCancelLiked()
                    }
                }
            }

            EventCode.MusicStatusChange -> {
                musicStatusChange()
            }
            else -> {}
        }
    }

    // 播放状态：0 空闲，1 缓冲中，2 播放中
    private fun musicStatusChange() {
        // Playing (state 2) tilts the stylus to -35 degrees over 600 ms about a pivot 5.5dp by
        // 1.5dp into the view, and any other state turns it back to 0. Buffering or playing shows
        // the pause icon, and buffering alone shows the loading overlay.
        val status = MediaManager.playingState

        floatingView?.let {
            val stylusView =
                it.findViewById<View>(R.id.viewFloatingPlayerStylus)
            stylusView.pivotX = ScreenUtils.dpToPx(5.5f).toFloat()
            stylusView.pivotY = ScreenUtils.dpToPx(1.5f).toFloat()
            stylusView.animate()
                .rotation(if (status == 2) -35f else 0f)
                .apply {
                    duration = 600
                    start()
                }

            it.findViewById<ImageView>(R.id.viewFloatingPlayerPlay).setImageResource(
                if (status == 1 || status == 2)
                    R.drawable.floating_player_pause else R.drawable.floating_player_play
            )
            it.findViewById<FrameLayout>(R.id.flFloatingPlayerLoading).visibility =
                if (status == 1) View.VISIBLE else View.GONE
        }

        musicFeedChange()

        // The avatar spin follows the same rule. Because the animator is shared, this starts or
        // pauses it for every activity. After a pause it resumes, so the rotation continues from
        // where it stopped instead of restarting at 0.
        if (status == 2) {
            if (avatarAnimator.isPaused) avatarAnimator.resume()
            else avatarAnimator.start()
        } else avatarAnimator.pause()
        // Any non-idle state attaches the player at the stored side and top if it is not already
        // in the window. Idle detaches it without resetting its position.
        if (status != 0) {
            floatingView?.let {
                if (!it.isAttachedToWindow)
                    (window.decorView as FrameLayout).addView(
                        it,
                        FrameLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT
                        ).apply {
                            gravity =
                                Gravity.TOP or if (currentPosition.value!!.isleft) Gravity.LEFT else Gravity.RIGHT
                            topMargin = currentPosition.value!!.top
                        }
                    )
            }
        } else {
            floatingView?.let {
                if (it.isAttachedToWindow) (window.decorView as FrameLayout).removeView(it)
            }
        }
    }

    /**
     * Does nothing without a current feed. Otherwise it shows the creator's avatar, a like icon at
     * 0.85 alpha when liked and 0.5 when not, and a gradient built from the creator's background
     * colours; a missing or empty colour list is passed on as an empty list.
     */
    private fun musicFeedChange() {
        MediaManager.currentFeed.value?.let { feed ->
            var user: UserProfile = feed.creator
            floatingView?.let {
                it.findViewById<ImageView>(R.id.ivFloatingPlayerAvatar).setCircleImage(user.info.avatarBePng)
                it.findViewById<ImageView>(R.id.ivFloatingplayerLiked).setImageResource(
                    if (feed.visitor.isLiked) R.drawable.icon_feed_like_ed
                    else R.drawable.icon_feed_like_nor
                )
                it.findViewById<ImageView>(R.id.ivFloatingplayerLiked).setAlpha(
                    if (feed.visitor.isLiked) 0.85f else 0.5f
                )
                val colors = user.info.backgroundColor
                val colorsAfterDeal = mutableListOf<String>()
                if (colors==null || colors.isEmpty()){
                    it.findViewById<FloatingPlayerGradientView>(R.id.viewFloatingPlayerGradientColor)
                        .setColor(colorsAfterDeal)
                }else{
                    // Each stored colour is converted to a colour string before it is handed to
                    // the gradient view.
                    for (i in colors) {
                        //将颜色值转成颜色字符串
                        colorsAfterDeal.add(ColorUtils.longToColorString(i.toInt()))
                    }

                    it.findViewById<FloatingPlayerGradientView>(R.id.viewFloatingPlayerGradientColor)
                        .setColor(
                            colorsAfterDeal
                        )
                }
                //通过getAudioSessionId和涨潮动画绑定
                if (PermissionUtils.isGranted(this, permission.RECORD_AUDIO))
                    // The visualizer is rebuilt only when the record-audio permission is granted;
                    // without it, an existing visualizer is left as it was.
                    changeVisView(feed.creator)
            }
        }
    }

    /**
     * On an expanded panel, the disc opens the feed viewer for the current feed as a one-item list
     * at index 0. In any other state it only expands the panel, so the first tap reveals the panel
     * and the second navigates.
     */
    private fun onDiscClicked() {
        when (viewState.value) {
            1 -> {
                var feed: Feed? = getFeed()
                if (feed != null) {
                    FeedWatcherActivity.newInstance(
                        this, arrayListOf(feed), feed, 0,
                        isOpenFromPostList = true,
                        feedScourConfig = FeedWatcherActivity.FeedScourConfig(),
                        options = FeedWatcherDecorationView.Options(),
                        viewFeedFrom = "岛上FM"
                    )
                }
            }

            else -> {
                showPlayer()
            }
        }
    }

    private fun onPlayClicked() {
        MediaManager.toggleMusic()
    }

    private fun onNextClicked() {
        MediaManager.playNext()
    }

    private fun getFeed(): Feed? {
        return MediaManager.currentFeed.value
    }

    /**
     * Uses invisible rather than gone. It relies on afterInitViewData having created the strip,
     * which holds because only the player's touch listener calls it.
     */
    private fun showDelete(isShow: Boolean) {
        bottomDeleteView.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The badge counterpart; it relies on createCreateingView having created the strip.
     */
    private fun showCreateDelete(isShow: Boolean) {
        createDeleteView!!.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Switches the strip between its pressed and normal layouts, keeping exactly one of them
     * visible.
     */
    private fun createdeleteLayoutIsSelect(isSelect: Boolean) {
        if (isSelect) {
            createdeletePress.visibility = View.VISIBLE
            createdeleteNormal.visibility = View.INVISIBLE
        } else {
            createdeletePress.visibility = View.INVISIBLE
            createdeleteNormal.visibility = View.VISIBLE
        }
    }

    private fun deleteLayoutIsSelect(isSelect: Boolean) {
        if (isSelect) {
            deletePress.visibility = View.VISIBLE
            deleteNormal.visibility = View.INVISIBLE
        } else {
            deletePress.visibility = View.INVISIBLE
            deleteNormal.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the stored position to the default left-edge spot only when the view was attached,
     * but stops music in every case.
     */
    private fun deletePlayer() {
        //删除涨潮动画的View
        removeVisView()
        floatingView?.let{
            if (it.isAttachedToWindow){
                currentPosition.postValue(
                    FloatingPlayerPosition(
                        0,
                        ScreenUtils.screenHeight / 2 - ScreenUtils.dpToPx(25),
                        0,
                        0,
                        true
                    )
                )
                (window.decorView as FrameLayout).removeView(
                    it
                )
            }
        }
        MediaManager.stopMusic()
    }

    /**
     * Subclasses override this to keep the player out of their screens, in which case
     * afterInitViewData skips the whole player setup.
     */
    protected open fun showFloatingViewIfAvailable() = true

    /**
     * The visualizer is released on pause; a later onResume can rebuild it through musicFeedChange
     * if the permission allows.
     */
    override fun onPause() {
        super.onPause()
        waveVisualizer?.release()
    }

    /**
     * Detaching from the shared animator before destruction stops it from calling into this
     * instance's views.
     */
    override fun onDestroy() {
        avatarAnimator.removeUpdateListener(animatorListener)
        waveVisualizer?.release()
        super.onDestroy()
    }

    /**
     * Removes and releases the visualizer strip and nulls both fields, so a second call does
     * nothing.
     */
    private fun removeVisView() {
        musicView?.let {
            it.visibility = View.GONE
            (window.decorView as FrameLayout).removeView(it)
            waveVisualizer?.visibility = View.GONE
            waveVisualizer?.release()
            musicView = null
            waveVisualizer = null
        }
    }

    /**
     * Always starts from a fresh strip. The creator's first two background colours, padded with 0
     * when missing, become a horizontal gradient that mirrors every 200 px. A 0 entry stays as
     * colour 0, which is fully transparent, and any other entry goes through
     * intToColorIntWithAlpha8f, so a one-colour list fades from that colour to transparent.
     */
    private fun changeVisView(userProfile: UserProfile) {
        removeVisView()
        // Passing the decor view as parent with attach set to false lets the layout's root params
        // resolve, while the view is added only after the audio session binds.
        musicView = layoutInflater.inflate(
            R.layout.root_musicview,
            window.decorView as ViewGroup,
            false
        )
        //水波纹
        //绑定自定义View
        waveVisualizer = musicView?.findViewById(R.id.waveVisualizer)
        //颜色数组转化下
        val linePaint = Paint()
        linePaint.isAntiAlias = true
        //创建渐变
        val colorList: ArrayList<Int> = userProfile.info.backgroundColor ?: arrayListOf()
        // Padding makes indices 0 and 1 always valid: an empty list becomes [0, 0], and [c]
        // becomes [c, 0].
        if(colorList.size==0){
            colorList.add(0)
        }
        if (colorList.size==1){
            colorList.add(0)
        }
        val color1 = if(colorList[0]==0) 0 else ColorUtils.intToColorIntWithAlpha8f(colorList[0])
        val color2 = if(colorList[1]==0) 0 else ColorUtils.intToColorIntWithAlpha8f(colorList[1])
        val linearGradient3 = LinearGradient(
            0f, 0f, 200f, 0f,
            color1,
            color2,
            Shader.TileMode.MIRROR
        )
        linePaint.setShader(linearGradient3)
        waveVisualizer!!.setPaint(linePaint)
        // If binding to the player's audio session throws, the exception is swallowed and the
        // strip is never added, leaving musicView set but outside the window.
        try {
            waveVisualizer!!.setAudioSessionId(MediaManager.mediaPlayer.audioSessionId)
            (window.decorView as FrameLayout).addView(
                musicView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(100)).apply{gravity = Gravity.BOTTOM}
            )
        } catch (e: java.lang.Exception) {
        }
    }
}
