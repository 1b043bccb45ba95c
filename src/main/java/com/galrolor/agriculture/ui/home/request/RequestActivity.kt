/*
 * Entry screen for making a request. Each of its two rows opens DetectionActivity with a
 * request_type extra, either "soil" or "fruit", and the title bar's left button closes the screen.
 */
package com.galrolor.agriculture.ui.home.request

import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_request.*
import org.jetbrains.anko.startActivity

/**
 *   @describe  请求
 */
class RequestActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_request
    }

    override fun initData() {
    }

    override fun initListener() {
        title_bar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }

        ll_soil.setOnClickListener {
            // DetectionActivity reads request_type to tell the two request kinds apart, so these
            // strings must match what it expects.
            startActivity<DetectionActivity>("request_type" to "soil")
        }

        ll_fruit.setOnClickListener {
            startActivity<DetectionActivity>("request_type" to "fruit")
        }
    }

    override fun initView() {
    }

    override fun start() {
    }

}
