/*
 * Home page that only supplies its layout; its view, listener and lazy-load hooks do nothing.
 */
package com.valbenor.app.project.fragment

import com.valbenor.app.project.R
import com.valbenor.base.BaseFgm

/**
 * The first page of MainActivity.
 */
class HomeFragment : BaseFgm() {

    override fun getLayoutId(): Int = R.layout.fgm_home

    override fun initViews() {
    }

    override fun initListener() {
    }

    override fun lazyLoad() {
    }
}
