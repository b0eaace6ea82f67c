/*
 * Serves a fixed list of fragments to a pager: each position returns the fragment at that index,
 * and the page count is the list's size.
 */
package com.obrilor.car.ycc.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * UI页面容器适配器 用于包含所有的fragment
 */

class FmPagerAdapter(fragments: ArrayList<Fragment>, mFragmentManager: FragmentManager) : FragmentPagerAdapter(mFragmentManager) {
    var fragment: ArrayList<Fragment>? = null

    init {
        this.fragment = fragments
    }

    override fun getItem(position: Int): Fragment {
        return fragment!![position]
    }


    override fun getCount(): Int {
        return fragment!!.size
    }
}
