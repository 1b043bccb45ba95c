package com.galrolor.agriculture.ui.taught

import android.webkit.WebView
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.utils.PublicUtils

/**
 * 简介（HTML）；setData 可早于视图创建
 */
class VideoIntroductionFragment : BaseFragment() {
    private var html: String? = null

    override fun getLayoutId() = R.layout.fragment_video_introduction

    fun setData(html: String?) {
        this.html = html
        view?.let { PublicUtils.loadDataWith(it.findViewById<WebView>(R.id.web_view), html) }
    }

    override fun initView() {
        html?.let { setData(it) }
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun lazyLoad() {
    }
}
