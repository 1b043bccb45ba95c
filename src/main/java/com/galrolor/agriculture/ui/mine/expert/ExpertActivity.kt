/*
 * Shows an expert's questions split into two tabs, each a ReplyFragment. initTabLayout creates the
 * fragments with types 0 and 1 in the same order as the two titles. It sets them on the pager
 * through a FragmentAdapter and links the TabLayout to that pager. Tapping the title bar's left
 * button finishes the activity.
 */
package com.galrolor.agriculture.ui.mine.expert

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.galrolor.agriculture.R
import com.galrolor.agriculture.adapter.FragmentAdapter
import com.galrolor.agriculture.base.BaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class ExpertActivity: BaseActivity() {
    private val titles = arrayListOf("待回复", "已回复")
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun layoutId(): Int {
        return R.layout.activity_expert
    }

    override fun initView() {
        initTabLayout()
    }

    override fun start() {

    }

    override fun initListener() {
        // Any other title bar action is ignored, so only the left button closes the screen.
        findViewById<CommonTitleBar>(R.id.title_bar).setListener { _, action, _ -> if (action== CommonTitleBar.ACTION_LEFT_BUTTON){finish()} }
    }

    override fun initData() {

    }

    private fun initTabLayout() {
        fragments.add(ReplyFragment.newInstance(0))
        fragments.add(ReplyFragment.newInstance(1))
        val vpOrder: ViewPager = findViewById(R.id.view_pager)
        vpOrder.adapter = FragmentAdapter(supportFragmentManager,fragments,titles)
        val tlLabel: TabLayout = findViewById(R.id.tab_layout)
        tlLabel.setupWithViewPager(findViewById(R.id.view_pager))
    }
}
