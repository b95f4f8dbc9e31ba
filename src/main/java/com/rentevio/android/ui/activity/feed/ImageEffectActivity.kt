/*
 * Shows the LocalMedia list from the intent in a ViewPager, one image filling each page, and keeps
 * an index label in step with the current page. The list is read lazily from the intent. The
 * adapter builds a plain ImageView for each page and Glide loads into it, and a page listener
 * updates the label on every change.
 */
package com.rentevio.android.ui.activity.feed

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click

/**
 * Full-screen look at the pictures chosen for a new feed, opened on the one tapped; swiping
 * moves between them.
 */
class ImageEffectActivity : BaseActivity() {

    companion object {
        private const val KEY_LIST = "list"
        private const val KEY_SELECTED = "selected"

        fun newInstance(context: Context, list: ArrayList<LocalMedia>, selected: Int = 0) {
            context.startActivity(
                Intent(context, ImageEffectActivity::class.java)
                    .putParcelableArrayListExtra(KEY_LIST, list)
                    .putExtra(KEY_SELECTED, selected)
            )
        }
    }

    /**
     * An intent without the list gives an empty list, so the pager shows no pages.
     */
    private val images: List<LocalMedia> by lazy {
        intent.getParcelableArrayListExtra<LocalMedia>(KEY_LIST) ?: arrayListOf()
    }

    override fun layoutContentResID() = R.layout.activity_image_effect

    override fun backgroundColor() = R.color.black

    override fun showFloatingViewIfAvailable() = false

    override fun initViewBindClick() {
        findViewById<View>(R.id.btn_image_effect_back)?.click { finish() }
    }

    override fun initViewData() {
        val pager = findViewById<ViewPager>(R.id.pager_image_effect) ?: return
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // Each page's key object is its own ImageView, which instantiateItem returns and
            // destroyItem removes.
            override fun isViewFromObject(view: View, any: Any) = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val media = images[position]
                // androidQToPath is loaded when it is set; otherwise the media's path is used.
                Glide.with(imageView).load(media.androidQToPath ?: media.path).into(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showIndex(position)
        })
        // Clamped to the list: a selected index of 7 with 3 images becomes 2, and an empty list
        // gives 0.
        val selected = intent.getIntExtra(KEY_SELECTED, 0).coerceIn(0, maxOf(images.size - 1, 0))
        pager.currentItem = selected
        // Setting currentItem to the page already shown fires no onPageSelected, so the label is
        // also set directly here.
        showIndex(selected)
    }

    private fun showIndex(position: Int) {
        // Positions are zero-based but shown one-based, so position 0 of 3 images reads 1/3.
        findViewById<TextView>(R.id.tv_image_effect_index)?.text = "${position + 1}/${images.size}"
    }
}
