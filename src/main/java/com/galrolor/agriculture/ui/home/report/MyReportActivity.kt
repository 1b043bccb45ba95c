/*
 * Shows the user's reports in three tabs. Each tab is a ReportFragment with its own filter code,
 * paged by a ViewPager that is linked to a TabLayout. The title bar's back button closes the
 * screen.
 */
package com.galrolor.agriculture.ui.home.report

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.galrolor.agriculture.R
import com.galrolor.agriculture.adapter.FragmentAdapter
import com.galrolor.agriculture.base.BaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import java.util.ArrayList

/**
 * 我的 报告 单子
 */
class MyReportActivity : BaseActivity() {

    /**
     * The adapter pairs these titles with the fragments by index. Their order must match the order
     * in which initTabLayout adds the fragments.
     */
    private val titles = arrayListOf("全部", "已提交", "已完成")
    private val fragments = ArrayList<Fragment>()

    override fun initView() {
        initTabLayout()
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).setListener { v, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
                else -> {}
            }
        }
    }
    private fun initTabLayout() {
        // Filter codes "0", "1" and "2" line up with the titles at the same positions.
        fragments.add(ReportFragment.newInstance("0"))
        fragments.add(ReportFragment.newInstance("1"))
        fragments.add(ReportFragment.newInstance("2"))
        val adapter = FragmentAdapter(supportFragmentManager, fragments, titles)
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
    }
    override fun layoutId(): Int = R.layout.activity_my_report
    override fun initData() {
    }

    override fun start() {
    }
}
