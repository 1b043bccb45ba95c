/*
 * Shows a title bar and a pager with five tabs of collection lists. initView creates one
 * CollectionFragment per tab, each with its own code string. It passes the fragments and titles to
 * a FragmentAdapter on the ViewPager, then ties the TabLayout to that pager. The title bar's left
 * button closes the screen.
 */
package com.galrolor.agriculture.ui.mine.collection

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.adapter.FragmentAdapter
import com.galrolor.agriculture.base.BaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class MyCollectionActivity : BaseActivity() {
    /**
     * Filled only by initTabLayout, in the same order as the titles list built there.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun layoutId(): Int {
        return R.layout.activity_my_collection
    }

    override fun initView() {
        initTabLayout()
    }

    override fun start() {

    }

    override fun initData() {

    }

    override fun initListener() {
        val titleBar = findViewById<CommonTitleBar>(R.id.title_bar)
        titleBar.leftImageButton.click {
            finish()
        }
    }

    private fun initTabLayout() {
        val titles = arrayListOf("问题","商品","案例", "资讯", "视频")
        // The codes are not in tab order: the third title, at index 2, gets "0".
        fragments.add(CollectionFragment("1"))
        fragments.add(CollectionFragment("2"))
        fragments.add(CollectionFragment("0"))
        fragments.add(CollectionFragment("3"))
        fragments.add(CollectionFragment("4"))

        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = FragmentAdapter(supportFragmentManager,fragments,titles)
        val mTbAllLabel: TabLayout = findViewById(R.id.tab_layout)
        mTbAllLabel.setupWithViewPager(findViewById(R.id.view_pager))
    }
}
