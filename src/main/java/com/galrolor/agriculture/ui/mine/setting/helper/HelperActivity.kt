/*
 * Help list screen built on BasePageActivity: the base class calls fetchPage, the full help list
 * is requested, and a successful result goes to onLoadFinish. Rows are bound from datas by a quick
 * adapter. Tapping a row opens a web view page showing the item's title and content.
 */
package com.galrolor.agriculture.ui.mine.setting.helper

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.entity.HelperBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.mine.CommonWebViewActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class HelperActivity : BasePageActivity<HelperBean>() {
    override fun layoutId(): Int = R.layout.activity_helper

    override fun initData() {

    }

    override fun initView() {
        // Each row shows only the title; the click handler captures the item so the web page gets
        // that entry's title and content.
        adapter = object : BaseQuickAdapter<HelperBean, BaseViewHolder>(R.layout.item_helper, datas) {
            override fun convert(helper: BaseViewHolder, item: HelperBean) {
                helper.setText(R.id.tv_issue, item.title)
                helper.itemView.click {
                    CommonWebViewActivity.open(this@HelperActivity, item.title, item.content)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Load more is disabled because fetchPage sends no paging arguments, so every request
        // returns the same complete list.
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableLoadMore(false)

    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click {
            finish()
        }
    }

    /**
     * 加载数据
     */
    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // pageNow and pageSize are ignored; the request runs on the io scheduler and its result is
        // delivered on the main thread.
        composite.add(api.wxHelping()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // onLoadFinish is reached only when checkSucceed accepts the response; errors
                    // go to errorWithToastCloseLoading, which also closes the loading state.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        onLoadFinish(it.data)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                }))
    }
}
