/*
 * Displays the details of one entry of a report: a current value and status, two web views filled
 * from the response, and a one-item list holding a linked product. open puts the report id, zhi_id
 * and a type label into the intent. initData reads them and calls fetch, whose response fills the
 * views and the adapter that initProduct builds. Tapping the product opens GoodsDetailsActivity,
 * and the title bar's left button closes the page.
 */
package com.galrolor.agriculture.ui.home.report

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.entity.ZhiDetailsBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_target_details.*
import kotlinx.android.synthetic.main.item_product.view.*
import org.jetbrains.anko.startActivity

class TargetDetailsActivity : BaseActivity() {

    private var reportId = 0
    private var type = ""
    private var zhi_id = 0

    override fun layoutId(): Int {
        return R.layout.activity_target_details
    }

    override fun initData() {
        // A missing "id" or zhi_id extra falls back to 0. A missing "type" extra becomes the text
        // "null", because toString is called on the nullable result.
        reportId = intent.getIntExtra("id", 0)
        zhi_id = intent.getIntExtra(ZHI_ID, 0)
        type = intent.getStringExtra("type").toString()
        fetch()
    }

    override fun initView() {
        initProduct()
        // The type label is shown followed by a full-width colon.
        tv_class.text = "$type："
    }

    override fun initListener() {
        title_bar.setListener { v, action, extra ->
            // The title bar's back button closes the page
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
            }
        }
    }

    override fun start() {

    }

    /**
     * The success callback uses adapter, so initProduct must have run by the time the response is
     * delivered.
     */
    fun fetch() {
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api
                .appZhiDetail(reportId, zhi_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // The list always holds exactly the one product from the response and
                        // replaces any earlier content.
                        adapter.setList(arrayListOf(it.data.good))
                        PublicUtils.loadDataWith(web_jiedu, it.data.j_du)
                        PublicUtils.loadDataWith(web_jianyi, it.data.sugg)
                        tv_now_zhi.text = it.data.now_zhi
                        tv_now_status.text = it.data.now_status
                    }
                }, {
                    // Failures from the request or the subscriber are passed to NetCheckUtils with
                    // this activity.
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    /**
     * Assigned in initProduct; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseQuickAdapter<ZhiDetailsBean.Good, BaseViewHolder>

    private fun initProduct() {
        adapter = object : BaseQuickAdapter<ZhiDetailsBean.Good, BaseViewHolder>(R.layout.item_product){
            override fun convert(holder: BaseViewHolder, item: ZhiDetailsBean.Good) {
                // The image URL is RetrofitClient.baseUrl with first_image appended directly and
                // no separator added. icon23 is shown if loading fails.
                Glide.with(this@TargetDetailsActivity)
                    .load(RetrofitClient.baseUrl + item.first_image)
                    .centerCrop()
                    .error(R.drawable.icon23)
                    .into(holder.itemView.goods_img)
                holder.setText(R.id.tv_goods_title, item.g_name)
                holder.setText(R.id.tv_price_1, item.price)
                // The market price gets the suffix 金象币 and the sales count the prefix 已售, while
                // price is shown as received.
                holder.setText(R.id.tv_price_2, "${item.market_price}金象币")
                holder.setText(R.id.tv_volume, "已售${item.sales}")
                holder.itemView.click {
                    // From this screen the second argument is always 0.
                    GoodsDetailsActivity.open(this@TargetDetailsActivity, item.id, 0)
                }
            }
        }
        recycler_product.adapter = adapter
        recycler_product.layoutManager = LinearLayoutManager(this)
    }

    companion object {
        const val ZHI_ID = "zhi_id"

        fun open(
            context: Context,
            reportId: Int,
            zhi_id: Int,
            type: String,

            ) {
            // The extra keys here must match the ones initData reads: "id", ZHI_ID and "type".
            context.startActivity<TargetDetailsActivity>(
                "id" to reportId,
                ZHI_ID to zhi_id,
                "type" to type,
            )
        }
    }
}
