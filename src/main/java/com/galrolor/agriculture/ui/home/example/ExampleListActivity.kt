/*
 * Lists the cases of one category page by page and opens a case's detail on tap. open passes a
 * category id and a title; the title goes to the title bar and the id is sent with each page
 * request. BasePageActivity supplies datas, adapter and onLoadFinish, and this class fills in row
 * binding and fetchPage.
 */
package com.galrolor.agriculture.ui.home.example

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.entity.CaseEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_example_list.*

import org.jetbrains.anko.startActivity

class ExampleListActivity :
    BasePageActivity<CaseEntity>() {

    override fun layoutId(): Int {
        return R.layout.activity_example_list
    }

    /**
     * No request starts here; list data arrives only through fetchPage.
     */
    override fun initData() {
    }

    override fun initView() {
        adapter = object :
            BaseQuickAdapter<CaseEntity, BaseViewHolder>(R.layout.item_quality_case, datas) {
            override fun convert(helper: BaseViewHolder, item: CaseEntity) {
                // Only the first image is shown, with baseUrl prefixed to its relative path. Rows
                // without images clear the view, since a recycled row would otherwise keep the
                // previous item's picture.
                if (PublicUtils.isNotEmpty(item.images)) Glide.with(context)
                    .load(RetrofitClient.baseUrl + item.images[0])
                    .into(helper.itemView.findViewById<ImageView>(R.id.image_view))
                else Glide.with(context).clear(helper.itemView.findViewById<ImageView>(R.id.image_view))

                helper.setText(R.id.image_view_tv_right_btn, item.content)
                helper.setText(R.id.tv_title, item.title)

                helper.itemView.setOnClickListener {
                    ExampleDetailsActivity.open(context, item.id)
                }
            }
        }

        recycler.adapter = adapter

    }

    override fun initListener() {
        title_bar.leftImageButton.click { finish() }
        title_bar.centerTextView.text = intent.getStringExtra("title").toString()
    }

    companion object {
        fun open(context: Context, id: String, title: String) {
            context.startActivity<ExampleListActivity>("id" to id, "title" to title)
        }
    }

    /**
     * Only pageNow is sent; pageSize is not used by this request.
     */
    override fun fetchPage(pageNow: Int, pageSize: Int) {

        composite.add(
            api.classifyCase(intent.getStringExtra("id").toString(), pageNow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // A successful page is handed to onLoadFinish from the base class.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        onLoadFinish(it.data)
                    }
                }, {
                    // Both indicators are stopped on failure, so whichever of refresh or load-more
                    // started this request stops spinning.
                    smartrefreshlayout.finishRefresh()
                    smartrefreshlayout.finishLoadMore()
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }
}
