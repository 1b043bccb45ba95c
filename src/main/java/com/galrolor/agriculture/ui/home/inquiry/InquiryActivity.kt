/*
 * Shows the inquiry entry screen. initData requests appWenzhenIndex, and the adapter fills a list
 * where each row has an image and a w_name. Tapping a row opens IssueListActivity with that row's
 * id, and the inquiry button opens DiagnoseActivity. fetch only uses adapter inside its success
 * callback, so initView must assign the lateinit adapter before the response arrives.
 */
package com.galrolor.agriculture.ui.home.inquiry

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.entity.InquiryEntity
import com.galrolor.agriculture.entity.WenZhenEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_inquiry.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class InquiryActivity : BaseActivity() {

    private lateinit var adapter: BaseQuickAdapter<WenZhenEntity, BaseViewHolder>
    private var data = ArrayList<InquiryEntity>()

    override fun initData() {
        fetch()
    }

    override fun initView() {
        initInquiry()
    }

    override fun initListener() {
        // Only the left title-bar button is handled, and it closes the screen. Other actions are
        // ignored.
        title_bar.setListener { v, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
            }
        }
        btn_inquiry.click {
            startActivity<DiagnoseActivity>()
        }
    }

    private fun initInquiry() {
        adapter = object : BaseQuickAdapter<WenZhenEntity, BaseViewHolder>(
            R.layout.item_inquiry
        ) {
            override fun convert(holder: BaseViewHolder, item: WenZhenEntity) {
                // Here images is treated as a single path and appended to baseUrl as a whole.
                Glide.with(this@InquiryActivity).load(RetrofitClient.baseUrl + item.images).into(
                    holder.itemView.find<ImageView>(
                        R.id.img_image
                    )
                )
                holder.itemView.find<TextView>(R.id.tv_title).text = item.w_name
                holder.itemView.setOnClickListener {
                    // IssueListActivity gets the row id under the "id" extra.
                    startActivity<IssueListActivity>("id" to item.id)
                }
            }
        }
        recycler_inquiry.adapter = adapter
    }

    private fun fetch() {
        // Shows the loading dialog before the request starts. The error branch closes it and shows
        // a toast.
        showDialog(getString(R.string.fetch_data))
        composite.add(api.appWenzhenIndex()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (NetCheckUtils.checkSucceed(this, it)) {
                    // setList replaces all rows with the response data. When the success check
                    // fails, the list is left as it was.
                    adapter.setList(it.data)
                }
            }, {
                NetCheckUtils.errorWithToastCloseLoading(this, it)

            })
        )
    }

    override fun start() {
    }

    override fun layoutId(): Int = R.layout.activity_inquiry
}
