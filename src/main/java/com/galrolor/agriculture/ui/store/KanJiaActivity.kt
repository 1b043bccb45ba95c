/*
 * Loads a single page from api.appBargainIndex and shows it as one banner image plus a list of
 * goods. The request runs off the main thread, and its result is handled on the main thread. When
 * NetCheckUtils accepts the response, the first banner goes into img_banner and the goods fill the
 * RecyclerView through the adapter. The adapter must be built in initView before a response
 * arrives, because the success handler calls setList on that lateinit field.
 */
package com.galrolor.agriculture.ui.store

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.entity.KanJiaBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class KanJiaActivity : BaseActivity() {

    /**
     * Built once in initView, and every successful fetchPage replaces its whole list.
     */
    private lateinit var adapter: BaseQuickAdapter<KanJiaBean.Good, BaseViewHolder>

    override fun layoutId(): Int {
        return R.layout.activity_kan_jia
    }

    override fun initView() {
        adapter = object : BaseQuickAdapter<KanJiaBean.Good, BaseViewHolder>(R.layout.item_kan_jia) {
            override fun convert(holder: BaseViewHolder, item: KanJiaBean.Good) {
                // Image paths in the response are joined onto RetrofitClient.baseUrl to form the
                // full URL loaded by Glide.
                Glide.with(this@KanJiaActivity)
                    .load("${RetrofitClient.baseUrl}${item.first_image}")
                    .into(holder.itemView.findViewById(R.id.img_goods))
                holder.setText(R.id.tv_goods_name, (item.g_name))
                holder.setText(R.id.tv_mar_price, item.min_price.toString())
                holder.setText(R.id.tv_people_num, "${item.can_counts}人正在参与")
                holder.itemView.click {
                    // Passes the item's id and the fixed value 3 as they stand to
                    // GoodsDetailsActivity.open.
                    GoodsDetailsActivity.open(this@KanJiaActivity, item.id, 3)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).apply {
            adapter = this@KanJiaActivity.adapter
        }
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click {
            finish()
        }
    }

    override fun initData() {
        fetchPage()
    }

    fun fetchPage() {
        // The error branch below closes this dialog through errorWithToastCloseLoading.
        showDialog(getString(R.string.fetch_data))
        // The subscription is kept in composite alongside the activity's other subscriptions.
        composite.add(
            api.appBargainIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ it ->
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // The emptiness check guards banar[0], and any banners after the first are
                        // ignored.
                        if (PublicUtils.isNotEmpty(it.data.banar))
                            Glide.with(this@KanJiaActivity)
                                .load("${RetrofitClient.baseUrl}${it.data.banar[0].b_image}")
                                .into(findViewById(R.id.img_banner))

                        // setList replaces the list instead of appending, so calling fetchPage
                        // again does not duplicate goods.
                        adapter.setList(it.data.goods)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }
}
