/*
 * Runs a six-page values guide in which each page is a view stacked in one FrameLayout, with a
 * matching indicator dot. startAnimation is the only place that changes the shown page: it moves
 * and resizes the dots and launches the out and in slide coroutines. Pages change on a horizontal
 * fling seen in dispatchTouchEvent, or from a main-thread loop that advances after 3.5 s without a
 * change; both share currentPosition and lastChangeTime. The start and skip buttons call next,
 * which stores the config version and routes to login, the user-info guide, or the main screen
 * plus an optional router target from the launch Params.
 */
package com.rentevio.android.ui.module.guide.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.login.activity.UserPart1Activity
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IslandWorthActivity : BaseActivity() {
    private val params = Params()

    /**
     * Travels as a Serializable intent extra; both fields default to an empty string, which is
     * also what paramsOrDefault yields when no extra was passed.
     */
    class Params : Serializable {
        var action: String = ""
        var from: String = ""
    }

    companion object {
        private const val KEY_PARAMS = "params"
        /**
         * Serializes params into the Intent under KEY_PARAMS and starts the activity from the
         * given context.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, IslandWorthActivity::class.java).putExtra(KEY_PARAMS, params))
        }
    }

    /**
     * Built lazily on first touch. onFling compares only horizontal displacement with Distance and
     * ignores velocity: a finger moving left by more than 40 dp (e1.x − e2.x > Distance) asks for
     * the next page, and moving right asks for the previous one; wrapping past either end is left
     * to startAnimation.
     */
    private val gestureDetector: GestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // e1 can be null when the down event was not delivered; returning false leaves the
                // fling unconsumed.
                if (e1 == null) {
                    return false
                }
                // a horizontal swipe longer than Distance flips to the next or previous page
                if (e1.x - e2.x > Distance) {
                    startAnimation(currentPosition + 1)
                    return true
                }
                if (e2.x - e1.x > Distance) {
                    startAnimation(currentPosition - 1)
                    return true
                }
                return false
            }
        })
    }
    /**
     * Reads the extra on each call rather than caching it; without an extra, the empty field
     * default is returned.
     */
    private fun paramsOrDefault(): Params {
        return (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params
    }
    private val action: String get() = paramsOrDefault().action

    /**
     * viewItems and viewPoints are parallel lists: index i of each is page i and its dot, and
     * startAnimation indexes both with the same position.
     */
    private val viewItems = ArrayList<View>()
    private val viewPoints = ArrayList<View>()
    var currentPosition = 0

    val Distance = ScreenUtils.dpToPx(40)
    /**
     * Epoch millis of the last page change, set by startAnimation and read by the auto-advance
     * loop, so a manual fling also postpones the next automatic flip.
     */
    private var lastChangeTime = 0L
    override fun layoutContentResID(): Int {
        return R.layout.activity_island_worth
    }

    override fun initViewBindClick() {
        findViewById<TextView>(R.id.btn_start)?.click { next() }
        findViewById<TextView>(R.id.btn_skip)?.click { next() }

        // Insertion order is page order; the sixth page is the last index and is the one that
        // reveals btn_start.
        viewItems.add(genWorthView(R.drawable.image_island_worth_logo_i, R.drawable.image_island_worth_i, "Independence", "独立", "每 一 个 人 都 是\n自 由 独 立 的 个 体"))
        viewItems.add(genWorthView(R.drawable.image_island_worth_logo_s, R.drawable.image_island_worth_is, "Sincerity", "真诚", "我 们 鼓 励 真 诚 的\n记 录、分 享 和 交 流"))
        viewItems.add(genWorthView(R.drawable.image_island_worth_logo_l, R.drawable.image_island_worth_isl, "Love", "热爱", "为 热 爱 发 声\n表 达 自 己 的 态 度"))
        viewItems.add(genWorthView(R.drawable.image_island_worth_logo_a, R.drawable.image_island_worth_isla, "Affect", "影响", "「岛」相 信\n年 轻 人 对 世 界 的 影 响"))
        viewItems.add(genWorthView(R.drawable.image_island_worth_logo_n, R.drawable.image_island_worth_islan, "Neverland", "永无岛", "致 力 于 和 大 家 共 创\n一 个 青 年 亚 文 化 飞 地"))
        viewItems.add(genWorthView(R.drawable.image_island_worth_logo_d, R.drawable.image_island_worth_island, "Difference", "不同", "因 不 同，而 多 元\n因 多 元，而 精 彩"))

        // Pages and dots are attached inside this job, and the first startAnimation runs only
        // after both lists are filled, because it indexes viewItems and viewPoints.
        addJob(200){
            (0 until viewItems.size).forEach { index ->
                findViewById<FrameLayout>(R.id.layout_worth)?.addView(viewItems[index])

                val view = View(this)
                view.setBackgroundResource(R.drawable.updateappguide_pointbg)
                findViewById<LinearLayout>(R.id.layout_points)?.let { points->
                    val layoutParams = LinearLayout.LayoutParams(ScreenUtils.dpToPx(if (index==0) 14 else 6), ScreenUtils.dpToPx(6))
                    layoutParams.rightMargin = ScreenUtils.dpToPx(if (index == viewItems.size-1) 0 else 5)
                    points.addView(view,layoutParams)
                }
                viewPoints.add(view)
            }
            startAnimation(currentPosition)
        }
        //swipe
        addJob(GlobalScope.launch(Dispatchers.Main) {
            // Polls every 500 ms, so a manual change restarts the wait. With a fling at t = 1000
            // ms, the next automatic flip comes at the first poll where elapsed ≥ 3500, between t
            // = 4500 and 5000 ms.
            repeat(Int.MAX_VALUE) {
                delay(500)
                if (System.currentTimeMillis() - lastChangeTime >= 3500) {
                    startAnimation(currentPosition + 1)
                }
            }
        })
    }

    /**
     * Builds a profile card from AppToken's current profile: the top layout starts transparent and
     * rotated 15°, and the theme swatch is recolored with the user's start and end colors.
     */
    private fun genInfoView(): View {
        val view = LayoutInflater.from(this).inflate(R.layout.activity_island_worth_item_user, null)
        val userProfile = AppToken.instance.userProfile
        view.findViewById<FrameLayout>(R.id.topLayout)?.alpha=0f
        view.findViewById<FrameLayout>(R.id.topLayout).rotation = 15f
        view.findViewById<ImageView>(R.id.themeIcon)?.radius(8)
        view.findViewById<ImageView>(R.id.themeColor)?.radius(8)

        val imageView: ImageView = view.findViewById(R.id.themeColor)
        // The cast throws ClassCastException if themeColor's drawable is not a BitmapDrawable.
        val originalDrawable = imageView.drawable as BitmapDrawable
        val originalBitmap = originalDrawable.bitmap
        val startColor = userProfile.info.startColorInt
        val endColor = userProfile.info.endColorInt

        // 设置渐变背景颜色
        val gradientDrawable = setGradientBackground(startColor, endColor,originalBitmap)
        // 创建新的 BitmapDrawable 对象并设置到 ImageView 中
        imageView.setImageDrawable(BitmapDrawable(view.resources, gradientDrawable))

        view.findViewById<ImageView>(R.id.iv_avatar)?.setImage(userProfile.info.avatarBePng, true)
        view.findViewById<TextView>(R.id.tv_nickname)?.text=userProfile.info.nickname
        // Shows age and gender, and appends sexual orientation only when appConfig.isSensitive is
        // false.
        view.findViewById<TextView>(R.id.tv_info)?.text=TimeUtils.getAge(userProfile.info.birthdayTimeMillis).toString() +"岁 | 性别"+userProfile.info.genderStr+if (DbHelper.appConfig.isSensitive) "" else " | 性向"+userProfile.info.sexualOrientationStr
        view.findViewById<TextView>(R.id.tv_register_ok)?.alpha =0f
        return view
    }
    /**
     * Returns a new ARGB_8888 bitmap of the original's size instead of editing the original. With
     * SRC_IN, the gradient is drawn only where the copied original has alpha, so the original acts
     * as a shape mask. For example, with a 100×50 source the gradient runs diagonally from (0,0)
     * to (100,50) and is clamped beyond that.
     */
    private fun setGradientBackground(startColor: Int, endColor: Int, originalBitmap: Bitmap): Bitmap {
        val width = originalBitmap.width
        val height = originalBitmap.height

        // 创建一个和原始 BitmapDrawable 尺寸一样的 Bitmap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 先将原始 Bitmap 绘制到新的 Bitmap 上
        canvas.drawBitmap(originalBitmap, 0f, 0f, null)

        // 设置渐变效果
        val paint = Paint()
        val shader = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(),
            startColor, endColor, Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)  // 叠加渐变效果

        // 绘制渐变覆盖层
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        // 返回叠加渐变效果后的新 Bitmap
        return bitmap
    }
    /**
     * Inflated without a parent and added to layout_worth later. Every child starts at alpha 0
     * because all pages overlap in one FrameLayout.
     */
    private fun genWorthView(logoResId: Int, worthResId: Int, title: String, memo: String, memo1: String): View {
        val view = LayoutInflater.from(this).inflate(R.layout.activity_island_worth_item, null)
        view.findViewById<ImageView>(R.id.iv_logo)?.alpha=0f
        view.findViewById<ImageView>(R.id.iv_logo)?.setImageResource(logoResId)
        view.findViewById<ImageView>(R.id.iv_worth)?.alpha=0f
        view.findViewById<ImageView>(R.id.iv_worth)?.setImageResource(worthResId)
        view.findViewById<TextView>(R.id.tv_title)?.alpha=0f
        view.findViewById<TextView>(R.id.tv_title)?.text=title
        view.findViewById<TextView>(R.id.tv_memo)?.alpha=0f
        view.findViewById<TextView>(R.id.tv_memo)?.text=memo
        view.findViewById<TextView>(R.id.tv_memo_1)?.alpha=0f
        view.findViewById<TextView>(R.id.tv_memo_1)?.text=memo1
        return view
    }

    /**
     * animationOut, animationIn and the dot animator all read currentPosition as the old page, so
     * it is updated only at the end. Out-of-range positions wrap: 6 becomes 0 and −1 becomes 5.
     * Only reaching the last page makes btn_start visible.
     */
    private fun startAnimation(position: Int) {
        lastChangeTime = System.currentTimeMillis()
        var finalPosition: Int = position
        if (finalPosition>=viewItems.size) {
            finalPosition = 0 //下一个
        }else if (finalPosition<0) {
            finalPosition = viewItems.size-1 //上一个
        }
        if (finalPosition==viewItems.size-1) {
            findViewById<TextView>(R.id.btn_start)?.visibility=View.VISIBLE
        }

        animationOut(currentPosition, finalPosition)
        animationIn(currentPosition, finalPosition)
        // The indicator slides in 11 dp steps over 200 ms; for example, going from page 2 to page
        // 3 moves translationX from 22 dp to 33 dp, converted to pixels.
        ObjectAnimator.ofFloat(findViewById<View>(R.id.view_point_move), "translationX", (currentPosition * ScreenUtils.dpToPx(11)).toFloat(), (ScreenUtils.dpToPx(11) * finalPosition).toFloat())
            .apply {
                duration = 200
            }.apply {
                addListener(object : Animator.AnimatorListener{
                    // Widths change as the slide begins: the selected dot becomes 14 dp and all
                    // others 6 dp. Reassigning layoutParams triggers the relayout.
                    override fun onAnimationStart(animation: Animator) {
                        (0 until viewPoints.size).forEach { index ->
                            val point = viewPoints[index]
                            val lp = point.layoutParams
                            lp?.apply {
                                width=ScreenUtils.dpToPx(if (index==finalPosition) 14 else 6)
                                point.layoutParams=this
                            }
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                })
            }.start()
        currentPosition = finalPosition

    }

    /**
     * (0, 0) happens only on the first call from the setup job, when no page is showing yet. The
     * branch follows index order, not swipe direction, so wrapping forward from 5 to 0 takes the
     * OutRight path.
     */
    private fun animationOut(currentPosition: Int, position: Int) {
        if (currentPosition==0 && position == 0) {
            return
        }
        if (position > currentPosition) {
            worthViewOutLeft(viewItems[currentPosition])
        } else {
            worthViewOutRight(viewItems[currentPosition])
        }
    }

    /**
     * >= sends the first call (0, 0) through the InRight path; in the forward wrap from 5 to 0,
     * page 0 takes InLeft.
     */
    private fun animationIn(currentPosition: Int, position: Int) {
        if (position >= currentPosition) {
            worthViewInRight(viewItems[position])
        } else  {
            worthViewInLeft(viewItems[position])
        }
    }
    /**
     * Each of the four slide helpers launches its animation function on the main dispatcher and
     * hands the job to addJob.
     */
    private fun worthViewInLeft(view: View) {
        addJob(GlobalScope.launch(Dispatchers.Main) {
            worthViewInLeftAnimation(view,this@IslandWorthActivity)
        })
    }

    private fun worthViewInRight(view: View) {
        addJob(GlobalScope.launch(Dispatchers.Main) {
            worthViewInRightAnimation(view,this@IslandWorthActivity)
        })
    }

    private fun worthViewOutLeft(view: View) {
        addJob(GlobalScope.launch(Dispatchers.Main) {
            worthViewOutLeftAnimation(view,this@IslandWorthActivity)
        })
    }

    private fun worthViewOutRight(view: View) {
        addJob(GlobalScope.launch(Dispatchers.Main) {
            worthViewOutRightAnimation(view,this@IslandWorthActivity)
        })
    }


    override fun initViewData() {

    }

    /**
     * Empty override without calling super, so the back key leaves this screen open; next is the
     * way out.
     */
    override fun onBackPressed() {

    }

    /**
     * Every event reaches the gesture detector before normal dispatch, so flings register even
     * over the buttons. Children still get the event because super is always called.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Saves the config version before navigating. A user who is not logged in goes to login, and
     * one still needing profile info goes to UserPart1Activity; both paths finish this screen.
     * Otherwise MainActivity starts, followed by RouterActivity when action is a router scheme.
     */
    private fun next() {
        //### 更新当前提示版本信息
        DbUtils.instance.saveVersion(HttpStandard.instance.config.version)

        if ( !AppToken.instance.isLogin) {
            LoginActivity.newInstance(this)
            finish()
        } else if (AppToken.instance.userProfile.info.isNeedGuideUserInfo) {
            UserPart1Activity.newInstance(this)
            finish()
        } else {
            MainActivity.newInstance(this)
            if (RouterScheme.isRouter(action)) {
                val genRouterScheme = RouterScheme.genRouterScheme(action)
                // A null result from genRouterScheme fails the == true check; for a club link, the
                // tracked ClubRoom carries only the room id.
                if (genRouterScheme?.isClub == true) {
                    val clubRoom = ClubRoom()
                    clubRoom.id = genRouterScheme.roomId
                    GrowingIOTrackHelper.club_participate(clubRoom, "站外H5分享链接跳转")
                }
                RouterActivity.newInstance(this, action, paramsOrDefault().from)
            }
        }
    }

    /**
     * Makes the top layout visible before sliding it in, and reveals tv_register_ok only after the
     * slide ends.
     */
    private fun infoViewAnimationIn(view: View) {
        view.findViewById<FrameLayout>(R.id.topLayout)?.alpha = 1f
        view.findViewById<FrameLayout>(R.id.topLayout)?.let {
            val animation = AnimationUtils.loadAnimation(this, R.anim.island_worth_slide_in_top)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    view.findViewById<TextView>(R.id.tv_register_ok)?.alpha = 1f
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            it.startAnimation(animation) }
    }

    /**
     * Hides the confirmation text at once, and sets the top layout transparent only when the
     * slide-out ends, so it stays hidden afterwards.
     */
    private fun infoViewAnimationOut(view: View) {
        view.findViewById<TextView>(R.id.tv_register_ok)?.alpha = 0f
        view.findViewById<FrameLayout>(R.id.topLayout)?.let {
            val animation = AnimationUtils.loadAnimation(this, R.anim.island_worth_slide_out_top)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    view.findViewById<FrameLayout>(R.id.topLayout)?.alpha = 0f
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            it.startAnimation(animation) }
    }
}
