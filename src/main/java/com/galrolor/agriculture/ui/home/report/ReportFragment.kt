/*
 * Shows a list of report entries of one report type, with a radio group that switches between two
 * query models. newInstance stores the type in the arguments, initData reads it back, and
 * fetchPage sends it with the current model to mineReport. Successful results go to onLoadFinish.
 * Changing the radio choice clears the list and fetches again. Each row opens a detail screen for
 * the entry's id and the model in effect when it is tapped.
 */
package com.galrolor.agriculture.ui.home.report

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.base.BasePageFragment
import com.galrolor.agriculture.entity.BaoGaoEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_report.*
import kotlinx.android.synthetic.main.item_report.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 报告页面
 */
class ReportFragment : BasePageFragment<BaoGaoEntity>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_report
    }

    /**
     * Read from the arguments in initData. fetchPage dereferences it with !!, so the fragment must
     * be built through newInstance or the request throws a NullPointerException.
     */
    private var reportType: String? = null
    /**
     * Query model sent to mineReport and to the detail screens: 0 for rb_tu_rang, 1 for
     * rb_guo_shi, and 0 for any other checked id.
     */
    var model = 0
    override fun initData() {
        arguments?.run {
            reportType = getString("report_type")
        }
        // Only pull-to-refresh stays enabled; the mineReport request takes no page number or size,
        // only the type and the model.
        smartrefreshlayout.setEnableLoadMore(false)
    }

    override fun initListener() {

    }

    override fun lazyLoad() {

    }

    override fun start() {

    }

    override fun initView() {
        initReport()
        rg_type.setOnCheckedChangeListener { group, i ->
            model = when (i) {
                rb_tu_rang.id -> 0
                rb_guo_shi.id -> 1
                else -> 0
            }
            // Reset the page counter, show a loading dialog and empty the visible list before
            // refetching, so rows from the old model are not shown while the new ones load.
            pageNow = 1
            (activity as BaseActivity).showDialog(getString(R.string.fetch_data))
            adapter.setList(arrayListOf())
            fetchPage()
        }
    }

    private fun initReport() {
        adapter = object :
            BaseQuickAdapter<BaoGaoEntity, BaseViewHolder>(
                R.layout.item_report,
                datas
            ) {
            // Rows with is_over 0 get the submitted colour and label; any other value gets the
            // completed ones. Sex "1" shows as female and any other value as male.
            override fun convert(holder: BaseViewHolder, item: BaoGaoEntity) {
                if (item.is_over == 0) {
                    holder.itemView.img_sign.setImageResource(R.color.submitted)
                    holder.itemView.tv_state.text = "已提交"
                } else {
                    holder.itemView.img_sign.setImageResource(R.color.completed)
                    holder.itemView.tv_state.text = "已完成"
                }
                holder.setText(R.id.tv_time, item.add_time)
                holder.setText(R.id.tv_name, item.name)
                holder.setText(R.id.tv_phone, item.phone)
                holder.setText(R.id.tv_age, item.age)
                holder.setText(R.id.tv_sex, if(item.sex == "1") "女" else "男")
                holder.setText(R.id.tv_nurseryGarden, item.plant_name)
                holder.setText(R.id.tv_planting_area, item.z_name)
                // The listener reads model when tapped, not when bound, so it follows the radio
                // choice at that moment. Only is_over 1 opens the completed detail screen; every
                // other value opens the submitted one.
                holder.itemView.setOnClickListener {
                    if (item.is_over == 1) {
                        DetailsCompletedActivity.open(context, item.id, model)
                    } else {
                        DetailsSubmittedActivity.open(context, item.id, model)
                    }
                }

                // The unread marker shows only for entries with is_read 0 whose is_over is not 0.
                // The else branch must hide it again because row views are recycled and could keep
                // an earlier row's marker.
                if(item.is_read == 0 && item.is_over != 0){
                    holder.itemView.tv_read.visibility = View.VISIBLE
                }else{
                    holder.itemView.tv_read.visibility = View.GONE
                }
            }
        }
        recycler.adapter = adapter
    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        composite.add(
            api
                .mineReport(reportType!!, model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only a response that NetCheckUtils accepts reaches onLoadFinish, which also
                    // gets R.drawable.no_data.
                    if (NetCheckUtils.checkSucceed(activity as BaseActivity, it)) {
                        onLoadFinish(it.data, R.drawable.no_data)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(activity as BaseActivity, it)
                })
        )
    }

    /**
     * Runs on the main thread for any String event. Only "refresh_target" triggers a reload; any
     * other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(string: String) {
        if ("refresh_target" == string) {
            fetchPage()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(reportType: String): ReportFragment {
            val fragment = ReportFragment()
            val bundle = Bundle()
            bundle.putString("report_type", reportType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
