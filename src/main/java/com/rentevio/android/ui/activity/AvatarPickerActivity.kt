/*
 * Shows avatar image URLs from the app config on two swipeable grid pages and returns the one the
 * user picks to the calling activity. The caller starts it with newInstanceForResult, passing the
 * current avatar and two gradient colours. initViewBindClick builds both grids and their adapters;
 * initViewData uses those adapters, so it must run after. initViewData then reads the extras,
 * fills both adapters and wires the pager and tab strip. The selected URL lives in nowSelect,
 * which every cell on both pages reads and writes, so at most one cell across the two pages looks
 * selected.
 */
package com.rentevio.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.base.RequestCode
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.view.recyclerview.GridSpacingItemDecoration
import com.rentevio.android.ui.view.widget.AvatarPickerPagerTitleView
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.utils.ImageUrlUtils
import com.rentevio.android.utils.ScreenUtils

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class AvatarPickerActivity : BaseActivity() {
    /**
     * Tab titles, one per page, in the same order as viewList; the pager and the tab strip both
     * index into it by page position.
     */
    val titleList = ArrayList<String>()
    /**
     * The two pager pages, added in initViewBindClick; both the pager adapter and the tab
     * navigator take their page count from this list's size.
     */
    val viewList = ArrayList<RecyclerView>()
    val iconList = ArrayList<String>()
    val avatarList = ArrayList<String>()

    override fun initViewBindClick() {
        clicks(findViewById<ImageView>(R.id.back)) { onBackPressed() }
        // Submit does nothing until some URL is selected; otherwise it returns that URL under
        // KEY_AVATAR with RESULT_OK and closes.
        clicks(findViewById<TextView>(R.id.submit)) {
            if (!TextUtils.isEmpty(nowSelect)) {
                val intent = Intent()
                intent.putExtra(KEY_AVATAR, nowSelect)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // First page, for the first config category: a two-column grid with its own adapter,
        // spaced by the item decoration.
        viewList.add(RecyclerView(this).apply {
            layoutManager = GridLayoutManager(this@AvatarPickerActivity, 2)
            addItemDecoration(GridSpacingItemDecoration(2, 5.0f, 5.0f))
            avatarAdapter1 = AvatarPickerAdapter()
            adapter = avatarAdapter1
        })

        viewList.add(RecyclerView(this).apply {
            layoutManager = GridLayoutManager(this@AvatarPickerActivity, 2)
            addItemDecoration(GridSpacingItemDecoration(2, 5.0f, 5.0f))
            avatarAdapter2 = AvatarPickerAdapter()
            adapter = avatarAdapter2
        })
    }

    /**
     * Hex colour strings for the selected cell's gradient; each ends up in Color.parseColor, so it
     * must be in a form that method accepts. A missing extra becomes fully transparent.
     */
    var startColor = ""
    var endColor = ""

    override fun initViewData() {
        startColor = intent.getStringExtra(KEY_STARTCOLOR) ?: "#00000000"
        endColor = intent.getStringExtra(KEY_ENDCOLOR) ?: "#00000000"
        // The avatar passed in starts out selected, so its cell is highlighted and submit works
        // without a new tap.
        nowSelect = intent.getStringExtra(KEY_AVATAR) ?: ""
        val appConfig = DbHelper.getAppConfig()
        val list = appConfig.defaultPassportAvatarCategories
        // With no categories, the method returns before the pager or tabs are set up, and both
        // pages stay empty. nowSelect is already set, though, so submit can still return the
        // avatar passed in.
        if (list.size == 0) {
            return
        }
        // Page to open first: the one holding the current selection
        var currentItem = 0
        // Only the first two categories are read: index 0 fills the avatar page and index 1 the
        // icon page. With one category the icon page stays empty.
        val avatars: List<String> = list[0].avatars
        titleList.add(list[0].category)
        val icons: List<String> = list.getOrNull(1)?.avatars ?: listOf()
        titleList.add(list.getOrNull(1)?.category ?: "")
        // If the same URL is in both lists, the icon loop runs second and the pager opens on page
        // 1. For example, a current avatar found only in the icon list gives currentItem 1.
        for (avatar in avatars) {
            if (nowSelect == avatar) {
                currentItem = 0
            }
            avatarList.add(avatar)
        }
        for (icon in icons) {
            if (nowSelect == icon) {
                currentItem = 1
            }
            iconList.add(icon)
        }
        // Each adapter gets the plain list for its page.
        avatarAdapter1.setData(avatarList)
        avatarAdapter2.setData(iconList)

        initMagicIndicator()
        // Each page's view object is the RecyclerView itself. It is added to and removed from the
        // container as the pager asks, and never rebuilt.
        findViewById<ViewPager>(R.id.viewPager)?.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return viewList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(viewList[position])
                return viewList[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(viewList[position])
            }
        }
        // Set after the adapter, so the pager opens on the page that holds the current selection.
        findViewById<ViewPager>(R.id.viewPager)?.currentItem = currentItem
    }

    /**
     * Builds the tab strip above the pager from titleList, so it runs only after the titles are
     * filled. Tapping a title switches the pager page. The underline moves when a page is
     * selected, through FragmentContainerHelper, with an overshoot animation of 300 ms.
     */
    fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return viewList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val titleView = AvatarPickerPagerTitleView(context)
                titleView.name.text = titleList[index]
                clicks(titleView) { findViewById<ViewPager>(R.id.viewPager)?.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // The underline has an exact width of 10 dp, not the title's width; -0x1 is opaque
                // white in ARGB.
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.setColors(-0x1)
                return indicator
            }

            // No padding around titles; spacing comes from the 15 dp divider set below.
            override fun getTitlePadding(index: Int): Int {
                return 0
            }
        }
        findViewById<MagicIndicator>(R.id.magicIndicator)?.navigator = commonNavigator

        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // A ColorDrawable with its default colour draws nothing. Only its intrinsic width matters
        // here, and it puts 15 dp of space between neighbouring titles.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(this@AvatarPickerActivity, 15.0)
            }
        }

        val fragmentContainerHelper = FragmentContainerHelper(findViewById<MagicIndicator>(R.id.magicIndicator))
        fragmentContainerHelper.interpolator = OvershootInterpolator(2.0f)
        fragmentContainerHelper.duration = 300
        // Only page selections are passed on, so the underline jumps with the animation after a
        // swipe ends rather than following the finger.
        findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                fragmentContainerHelper.handlePageSelected(position)
            }
        })
    }

    /**
     * Shared by every view holder on both pages; an empty string means nothing is selected.
     */
    private var nowSelect = ""

    lateinit var avatarAdapter1: AvatarPickerAdapter
    lateinit var avatarAdapter2: AvatarPickerAdapter

    override fun layoutContentResID() = R.layout.activity_avatar_picker

    /**
     * Binds one avatar URL to a grid cell. The cell holds two image views that are both loaded,
     * and only one is visible at a time, depending on whether the cell is selected.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<String>(itemView) {
        val fixedRatioFrameLayout: FixedRatioFrameLayout? = itemView.findViewById(R.id.fixedRatioFrameLayout)
        val select: ImageView? = itemView.findViewById(R.id.select)
        val normal: ImageView? = itemView.findViewById(R.id.normal)

        lateinit var url: String

        override fun initViewData(position: Int, data: String) {
            url = data
            // The selected view shows the URL as given; the normal view shows the URL passed
            // through ImageUrlUtils.showAvatarImage.
            select?.setImage(url, true, 10)
            normal?.setImage(ImageUrlUtils.showAvatarImage(url), true, 10)
            setNormalBg()
            // The tapped URL replaces the selection, and both adapters are refreshed, so the old
            // highlight clears even if it was on the other page.
            clicks(itemView) { nowSelect = url
                avatarAdapter1.notifyDataSetChanged()
                avatarAdapter2.notifyDataSetChanged() }
        }

        /**
         * Builds the cell's background from the current selection, so it runs on every bind. A
         * selected cell gets a diagonal gradient from endColor at the top-left to startColor at
         * the bottom-right. Any other cell gets a flat #1a1a1a fill, because both gradient stops
         * share that colour. Both use 10 dp rounded corners.
         */
        private fun setNormalBg() {
            if (url == nowSelect) {
                select?.visibility = View.VISIBLE
                normal?.visibility = View.INVISIBLE
                val bgDrawable = ShapeDrawable().apply {
                    val radius = ScreenUtils.dpToPx(10.0f).toFloat()
                    // RoundRectShape takes eight outer radii, an x and y pair for each of the four
                    // corners; all are equal here.
                    shape = RoundRectShape(Array(8) { radius }.toFloatArray(), null, null)
                    shaderFactory = object : ShapeDrawable.ShaderFactory() {
                        // The shader is rebuilt from the drawable's current size on each resize,
                        // so the gradient always spans the whole cell.
                        override fun resize(width: Int, height: Int): Shader? {
                            return LinearGradient(0.0f, 0.0f, width.toFloat(), height.toFloat(),
                                    Color.parseColor(endColor), Color.parseColor(startColor), Shader.TileMode.MIRROR)
                        }
                    }
                }
                itemView.setBackgroundDrawable(bgDrawable)
            } else {
                select?.visibility = View.INVISIBLE
                normal?.visibility = View.VISIBLE
                val bgDrawable = ShapeDrawable().apply {
                    val radius = ScreenUtils.dpToPx(10.0f).toFloat()
                    shape = RoundRectShape(Array(8) { radius }.toFloatArray(), null, null)
                    shaderFactory = object : ShapeDrawable.ShaderFactory() {
                        override fun resize(width: Int, height: Int): Shader? {
                            return LinearGradient(0.0f, 0.0f, 0.0f, height.toFloat(),
                                    intArrayOf(Color.parseColor("#1a1a1a"), Color.parseColor("#1a1a1a")), floatArrayOf(0.0f, 1.0f),
                                    Shader.TileMode.REPEAT)
                        }
                    }
                }
                itemView.setBackgroundDrawable(bgDrawable)
            }
        }
    }

    inner class AvatarPickerAdapter : BaseAdapter4RecyclerView<String>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<String> {
            // Every cell in either grid uses the same item layout and ViewHolder; only the data
            // list differs between the two adapters.
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.activity_avatar_picker_item, parent, false))
        }
    }

    companion object {
        private const val KEY_STARTCOLOR = "startColor"
        private const val KEY_ENDCOLOR = "endColor"
        /**
         * Public, so the caller can read the chosen URL from the result intent.
         */
        const val KEY_AVATAR = "avatar"

        /**
         * Starts the picker with RequestCode.REQUEST_AVATAR. The caller gets the chosen URL in its
         * activity result under KEY_AVATAR, with RESULT_OK only after a submit.
         */
        fun newInstanceForResult(activity: Activity, avatar: String, startColor: String, endColor: String) {
            val intent = Intent(activity, AvatarPickerActivity::class.java)
            intent.putExtra(KEY_AVATAR, avatar)
            intent.putExtra(KEY_STARTCOLOR, startColor)
            intent.putExtra(KEY_ENDCOLOR, endColor)
            activity.startActivityForResult(intent, RequestCode.REQUEST_AVATAR)
        }
    }
}
