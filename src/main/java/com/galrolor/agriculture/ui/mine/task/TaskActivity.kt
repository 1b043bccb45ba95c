/*
 * Shows a list of tasks in a refreshable RecyclerView and lets the user sign in from a header
 * image. Every resume and every successful sign-in triggers the refresh layout's auto refresh.
 * fetchPage ignores its paging arguments, loads the whole list with one wxSignIndex request and
 * hands it to onLoadFinish. sign posts wxSignPost and, when the response reports points, shows the
 * integral dialog before refreshing.
 */
package com.galrolor.agriculture.ui.mine.task

import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.entity.QianDaoBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class TaskActivity : BasePageActivity<QianDaoBean>() {
    override fun layoutId(): Int = R.layout.activity_task
    override fun initView() {
        // Load more is off because fetchPage always returns the full list, so a second page would
        // only repeat it.
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableLoadMore(false)
        val list: MutableList<QianDaoBean> = datas
        // The adapter is built on the base class's datas list itself rather than a copy of it.
        adapter = object : BaseQuickAdapter<QianDaoBean, BaseViewHolder>(R.layout.item_task, list) {
            override fun convert(holder: BaseViewHolder, item: QianDaoBean) {
                holder.setText(R.id.title, item.title)
                holder.setText(R.id.point, "+" + item.point)
                // A status of 1 marks a finished task, and the selected state styles the button
                // for that case.
                holder.getView<Button>(R.id.tv_status).setSelected(item.status == 1)
                if (item.status == 1) {
                    holder.getView<Button>(R.id.tv_status).setText("已完成")
                    // Rows are recycled, so the listener must be cleared here. Otherwise a
                    // finished row reused from an unfinished one would still jump to a task.
                    holder.getView<Button>(R.id.tv_status).setOnClickListener(null)
                } else {
                    holder.getView<Button>(R.id.tv_status).setText("去完成")
                    holder.getView<Button>(R.id.tv_status).click {
                        // The item's type decides where taskSkip sends the user.
                        PublicUtils.taskSkip(
                            this@TaskActivity,
                            item.type
                        )
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume makes task statuses current again when the user comes back
        // from a task screen.
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click { finish() }
        findViewById<ImageView>(R.id.img_sige).click { sign() }
    }

    override fun initData() {

    }

    /**
     * pageNow and pageSize are not used, because the request takes no paging parameters.
     */
    override fun fetchPage(pageNow: Int, pageSize: Int) {
        composite.add(
            api.wxSignIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // onLoadFinish runs only when checkSucceed accepts the response, so a failed
                    // response leaves the current list as it is.
                    if (NetCheckUtils.checkSucceed(this@TaskActivity, it))
                        onLoadFinish(it.data)
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this@TaskActivity, it)
                }))
    }

    private fun sign() {
        showDialog(getString(R.string.submit_data))
        composite.add(
            api.wxSignPost()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this@TaskActivity, it)) {
                        // The list is refreshed after any successful sign-in. The points dialog,
                        // showing user_point, appears only when point_status is 1.
                        if (it.data.point_status == 1) {
                            PublicDialog.dialogIntegral(this@TaskActivity, it.data.user_point)
                        }
                        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this@TaskActivity, it)
                })
        )
    }
}
