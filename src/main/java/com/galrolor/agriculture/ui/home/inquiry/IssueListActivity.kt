/*
 * Shows the list of question titles belonging to the id passed in the launching intent. initData
 * stores that id, and fetchPage sends it to appQuestionList and hands a successful result to
 * onLoadFinish. The adapter shows each entry's w_title. Tapping a row opens IssueDetailsActivity
 * with that entry's id, and the inquiry button opens DiagnoseActivity with the same list id.
 */
package com.galrolor.agriculture.ui.home.inquiry

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.entity.WenTiEnity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_issue_list.*
import org.jetbrains.anko.startActivity

class IssueListActivity : BasePageActivity<WenTiEnity>() {

    /**
     * Defaults to 0 when the intent has no "id" extra, and that 0 is then used both in the request
     * and in the extra passed to DiagnoseActivity.
     */
    private var id = 0

    override fun start() {
    }



    override fun initData() {
        id = intent.getIntExtra("id", 0)
    }

    override fun initView() {
        initIssue()
        // Load-more is turned off because fetchPage ignores pageNow and pageSize and fetches the
        // whole list in one request.
        smartrefreshlayout.setEnableLoadMore(false)
    }

    override fun initListener() {
        title_bar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        val btnInquiry = findViewById<Button>(R.id.btn_inquiry)
        btnInquiry.setOnClickListener { startActivity<DiagnoseActivity>("id" to id) }
    }

    private fun initIssue() {
        // The adapter is built on the base class's datas list.
        val list = datas
        adapter = object : BaseQuickAdapter<WenTiEnity, BaseViewHolder>(R.layout.item_issue_title, list) {
            override fun convert(holder: BaseViewHolder, item: WenTiEnity) {
                holder.setText(R.id.tv_issue_title, item.w_title)
                holder.itemView.setOnClickListener {
                    startActivity<IssueDetailsActivity>("id" to item.id)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun layoutId(): Int {
        return R.layout.activity_issue_list
    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // The request runs on the io scheduler and its callbacks run on the main thread so they
        // can touch views; adding it to composite keeps the subscription held by the activity.
        composite.add(api.appQuestionList(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only responses that checkSucceed accepts reach onLoadFinish, which also gets
                    // R.drawable.no_data.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        onLoadFinish(it.data, R.drawable.no_data)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                }))
    }

}
