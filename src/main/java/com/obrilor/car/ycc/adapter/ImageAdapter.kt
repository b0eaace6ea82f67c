/*
 * Pages a fixed list of prepared ImageViews for a ViewPager, using each view itself as its page
 * key: instantiateItem adds the view at that position to the container and returns it, and
 * destroyItem removes it again.
 */
package com.obrilor.car.ycc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * 引导页适配器 每一页是一张图片
 */
class ImageAdapter(private val imageViews: ArrayList<ImageView>) : PagerAdapter() {

    override fun getCount(): Int {
        return imageViews.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(imageViews[position])
        return imageViews[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
