/*
 * Hosts the emoji picker panel: a pager with one page per tab kind, under a MagicIndicator strip
 * of icon tabs. The init block fills kinds with two tab descriptions. The first call to show
 * builds the pager, its adapter and the indicator; later calls only store the listener. The pager
 * creates an EmojiPagerView or a PassportEmoticonPagerView for each kind and hands it the listener
 * current at that moment. A tab click moves the pager, and each page selection is passed back
 * through a FragmentContainerHelper so the tabs restyle.
 */
package com.rentevio.android.nim.emoji.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rentevio.android.R
import com.rentevio.android.utils.ResourceUtils
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class EmoticonPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Set by show. The pager adapter reads it when it creates pages.
     */
    private var listener: IEmoticonPickListener? = null

    /**
     * Guards loadStickers so the pager and indicator are built only once for this view.
     */
    private var loaded = false

    /**
     * The order of this list is both the tab order and the page order. Both adapters index into
     * it, and the kind string picks the page class in instantiateItem.
     */
    private val kinds: MutableList<EmojiPagerTitle> = mutableListOf()

    private var emojiPagerAdapter: EmojiPagerAdapter? = null

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as
           LayoutInflater).inflate(R.layout.im_emoji_layout, this)

        // Both states use the same icon. Only the selected background is set, so the selected tab
        // stands out by its background rather than its icon.
        kinds.add(
            EmojiPagerTitle().also {
                it.kind = "emoji"
                it.drawableId = R.drawable.im_emoji_tab_emoji
                it.selectedDrawableId = R.drawable.im_emoji_tab_emoji
                it.selectedBackgroundDrawable = ResourceUtils.getDrawable(R.drawable.im_emoji_tab_selected)
            }
        )

        kinds.add(
            EmojiPagerTitle().also {
                it.kind = "emoticon"
                it.drawableId = R.drawable.im_emoji_tab_collect
                it.selectedDrawableId = R.drawable.im_emoji_tab_collect
                it.selectedBackgroundDrawable = ResourceUtils.getDrawable(R.drawable.im_emoji_tab_selected)
            }
        )
    }

    /**
     * Pages take the listener that is current when they are instantiated. This method does not
     * hand a new listener to pages already created.
     */
    fun show(listener: IEmoticonPickListener?) {
        this.listener = listener
        if (loaded) {
            show()
            return
        }

        // loaded is set only after loadStickers returns, so if setup throws, loaded stays false
        // and the next call runs setup again.
        loadStickers()
        loaded = true
        show()
    }

    private fun loadStickers() {
        // ViewPager
        findViewById<ViewPager?>(R.id.viewPager)?.run {
            // A limit equal to the number of kinds keeps every page alive once it is created, so
            // switching tabs does not rebuild the emoji grid.
            offscreenPageLimit = kinds.size

            EmojiPagerAdapter().run {
                this@EmoticonPickerView.emojiPagerAdapter = this
                adapter = this
            }

            currentItem = 0
        }

        // MagicIndicator
        val commonNavigatorAdapter: CommonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return kinds.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simpleTitleView = EmojiPagerTitleView(context, getItem(index))

                // A click only moves the pager. The tab restyle then comes through the page-change
                // listener registered below.
                simpleTitleView.setOnClickListener {
                    findViewById<ViewPager?>(R.id.viewPager)?.currentItem = index
                }
                return simpleTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // A line width of 0 dp and a transparent color leave the indicator invisible. The
                // current tab is shown instead by the selected background on its title view.
                indicator.lineWidth = UIUtil.dip2px(context, 0.0).toFloat()
                indicator.setColors(Color.TRANSPARENT)
                return indicator
            }

            override fun getTitlePadding(index: Int): Int {
                // No padding here; the space between tabs comes from the divider drawable.
                return 0
            }

            fun getItem(index: Int): EmojiPagerTitle = kinds[index]
        }
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = commonNavigatorAdapter
        findViewById<MagicIndicator?>(R.id.magicIndicator)?.run {
            navigator = commonNavigator
        }
        val titleContainer = commonNavigator.titleContainer

        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // ColorDrawable reports no intrinsic width of its own. Overriding getIntrinsicWidth is
        // what makes the middle divider add 15 dp of space between tabs.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(context, 15.0)
            }
        }

        // The indicator is not bound to the pager directly. This helper receives each page
        // selection and animates the strip over 300 ms with an overshoot.
        val fragmentContainerHelper = FragmentContainerHelper(findViewById(R.id.magicIndicator))
        fragmentContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
        fragmentContainerHelper.setDuration(300)
        findViewById<ViewPager?>(R.id.viewPager)?.run {
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    fragmentContainerHelper.handlePageSelected(position)
                }
            })
        }
    }

    inner class EmojiPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, target: Any) {
            if (target is View) {
                container.removeView(target)
            }
        }

        override fun isViewFromObject(
            view: View,
            target: Any,
        ): Boolean = view == target

        override fun getCount(): Int = kinds.size

        /**
         * An unknown kind gets an empty View, so the page count still matches kinds.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val emojiTab = kinds[position]
            val item = when (emojiTab.kind) {
                "emoji" -> EmojiPagerView(context, listener)
                "emoticon" -> PassportEmoticonPagerView(context, listener)
                else -> View(context)
            }
            // The page view itself is returned as the page's key object; isViewFromObject and
            // destroyItem depend on that.
            container.addView(item)
            return item
        }
    }

    private fun show() {
    }
}
