/*
 * Shows the user's points history with three totals above it. fetchPage makes one request, passes
 * point_record to the inherited list through onLoadFinish and writes the used, earned and current
 * totals into their TextViews. The adapter built in initView renders each record. Load-more is off
 * because the request carries no paging.
 */
package com.galrolor.agriculture.ui.mine.points

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.entity.PointRecord
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class PointsActivity : BasePageActivity<PointRecord>() {
    override fun layoutId(): Int = R.layout.activity_points

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableLoadMore(false)
        adapter =
            object : BaseQuickAdapter<PointRecord, BaseViewHolder>(R.layout.item_points, datas) {
                override fun convert(
                    holder: BaseViewHolder,
                    item: PointRecord
                ) {
                    holder.setText(R.id.tv_detail, item.remake)
                    // Type 0 is shown as a gain and any other value as a deduction; for example,
                    // 20 points shows "+20" for type 0 and "-20" for type 1 or 2.
                    if (item.type == 0) {
                        holder.setText(R.id.tv_score, "+" + item.points)
                    } else {
                        holder.setText(R.id.tv_score, "-" + item.points)
                    }
                    holder.setText(R.id.tv_data_time, item.add_time)

                }
            }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun initListener() {
      findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click {
          finish()
      }
    }

    override fun initData() {

    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // The request runs on the IO pool and its result returns on the main thread, so views can
        // be set inside the callback.
        composite.add(api.appMinePoints()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
            if (NetCheckUtils.checkSucceed(this, it)) {
                onLoadFinish(it.data.point_record)
                // These values are assigned straight to text, so they are shown exactly as the
                // server sends them. The header is filled only after checkSucceed passes.
                findViewById<TextView>(R.id.tv_use).text = it.data.use_points
                findViewById<TextView>(R.id.tv_huo_de).text = it.data.user.lei_point
                findViewById<TextView>(R.id.tv_cur_points).text = it.data.user.point
            }
        }, {
            NetCheckUtils.errorWithToastCloseLoading(this, it)
        }))
    }
}
