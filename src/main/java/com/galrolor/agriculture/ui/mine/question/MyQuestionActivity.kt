/*
 * Shows two QuestionFragment pages, built with "0" and "1", in a ViewPager linked to a TabLayout,
 * and closes when the title bar's left button is pressed.
 */
package com.galrolor.agriculture.ui.mine.question

import androidx.fragment.app.Fragment
import com.galrolor.agriculture.R
import com.galrolor.agriculture.adapter.FragmentAdapter
import com.galrolor.agriculture.base.BaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_my_question.*

class MyQuestionActivity : BaseActivity() {

    // Titles pair with fragments by index, so order and count must match those added in
    // initTabLayout.
    private val titles = arrayListOf("我的提问","我评论的问题")
    private val fragments = ArrayList<Fragment>()


    override fun layoutId(): Int  = R.layout.activity_my_question

    override fun start() {
    }

    override fun initView() {
        initTabLayout()
    }

    override fun initListener() {
        title_bar.setListener { v, action, extra ->
            when(action){
                // Only the left button is handled; other title bar actions do nothing.
                CommonTitleBar.ACTION_LEFT_BUTTON ->{
                    finish()
                }
            }

        }
    }

    private fun initTabLayout(){
        fragments.add(QuestionFragment.newInstance("0"))
        fragments.add(QuestionFragment.newInstance("1"))
        view_pager.adapter = FragmentAdapter(supportFragmentManager,fragments,titles)
        // Runs after the adapter is set, so tabs take their labels from it.
        tab_layout.setupWithViewPager(view_pager)
    }

    override fun initData() {
    }
}
