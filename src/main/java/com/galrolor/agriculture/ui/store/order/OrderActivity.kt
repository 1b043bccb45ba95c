/*
 * Shows the user's orders as swipeable tabs, with one OrderFragment per status code, and opens on
 * the tab index passed in the intent. Activity results are handed on to every page.
 */
package com.galrolor.agriculture.ui.store.order

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.adapter.CommonFragmentAdapter
import com.galrolor.agriculture.base.BaseActivity

import kotlinx.android.synthetic.main.activity_order.*

import org.jetbrains.anko.startActivity

class OrderActivity : BaseActivity() {
    var position: Int = 0
    lateinit var  fragments: ArrayList<Fragment>

    override fun layoutId(): Int {
       return R.layout.activity_order
    }

    override fun initData() {
    }

    override fun initView() {
        setStatusBarColor(true)
        // Titles and fragments are paired by index, so both lists must keep the same length and
        // order, seven entries each.
        val titles = arrayListOf<String>("全部","待付款", "待发货", "待收货", "待评价", "已完成","售后")
        // Each page gets a status code from the companion; QuanBu is -1 rather than a tab index.
        fragments = arrayListOf(OrderFragment(QuanBu), OrderFragment(DaiFuKuan), OrderFragment(DaiFaHuo), OrderFragment(DaiShouHuo), OrderFragment(DaiPingJia), OrderFragment(YiWanChen), OrderFragment(
            ShenQinTuiKuan
        ))
        view_pager.adapter = CommonFragmentAdapter(titles, fragments, supportFragmentManager)
        // The index defaults to 0, the first tab; open passes it in as position.
        position = intent.getIntExtra("position", 0)
        view_pager.setCurrentItem(position, true)
        tabs.setupWithViewPager(view_pager)
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arrive at the activity, so every page receives every result, whatever its
        // request code.
        for (item in fragments){
            item.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        fun open(context: Context, position: Int) {
            context.startActivity<OrderActivity>("position" to position)
        }
        /**
         * Status codes passed to OrderFragment. The values are not contiguous; for example,
         * YiWanChen is 8 while ShenQinTuiKuan is 5.
         */
        const val QuanBu = -1
        const val DaiFuKuan = 0
        const val DaiFaHuo = 1
        const val DaiShouHuo = 2
        const val DaiPingJia = 3
        const val YiWanChen = 8
        const val ShenQinTuiKuan = 5
        const val TongYiTuiKuan = 6
        const val JuJueTuiKuan = 7
    }
}
