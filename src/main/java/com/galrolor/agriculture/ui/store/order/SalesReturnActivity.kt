/*
 * Shows the goods of one order and lets the user send a return request with a written reason.
 * open() starts the screen for a result and passes the order id. initData reads that id and
 * fetches the order details, whose units fill the list built in initView. Submitting sends the
 * reason with the id; on success the screen sets its result, closes and posts a refresh event.
 * Because the adapter is lateinit, initView must have run before the fetch result arrives.
 */
package com.galrolor.agriculture.ui.store.order

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.OrderDetailsBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sales_return.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class SalesReturnActivity : BaseActivity() {

    companion object {
        fun open( activity:Activity, orderId:Int){
            // Request code REQUEST_CODE pairs with result code RESULT_CODE from apply(). A caller
            // should check both in onActivityResult.
            activity.startActivityForResult<SalesReturnActivity>(Const.REQUEST_CODE,"id" to orderId)
        }
    }

    /**
     * Stays 0 when the "id" extra is missing, and that 0 is still sent with both requests.
     */
    private var orderId: Int = 0

    /**
     * Reading this before initView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseQuickAdapter<OrderDetailsBean.Unit, BaseViewHolder>

    override fun layoutId(): Int {
        return R.layout.activity_sales_return
    }

    override fun initData() {
        orderId = intent.getIntExtra("id", 0);
        fetch()
    }

    override fun initView() {
        adapter = object : BaseQuickAdapter<OrderDetailsBean.Unit, BaseViewHolder>(
            R.layout.item_order_goods,null
        ){
            override fun convert(holder: BaseViewHolder, item: OrderDetailsBean.Unit) {
                // The image path is appended straight to the base URL, so any separating slash
                // must come from one of the two parts.
                Glide.with(context).load(RetrofitClient.baseUrl + item.first_image).centerCrop().into(holder.itemView.findViewById<ImageView>(R.id.img_goods))
                holder.setText(R.id.tv_title, item.g_name)
                holder.setText(R.id.unit, item.unit)
                // The quantity gets an "x" prefix, so num 3 shows as "x3".
                holder.setText(R.id.tv_count, "x${item.num}")
                holder.setText(R.id.tv_price, item.un_price)
                // The market price is shown with a currency label appended to it.
                holder.setText(R.id.tv_price_old, item.market_price +"金象币")
            }
        }

        recycler.adapter = adapter
    }

    override fun initListener() {
        title_bar.getLeftImageButton()
            .click {
                finish()
            }

        bt_submit.click {
            // An empty reason only shows a toast asking for one, and no request is sent.
            if (PublicUtils.isNotEmpty(tv_msg.getInputText())) {
                apply()
            } else {
                toast("请输入申请理由")
            }
        }
    }

    private fun fetch(){
        showDialog(getString(R.string.fetch_data))
        // The request runs on the IO scheduler and its callbacks run on the main thread, where the
        // adapter and toasts may be touched.
        composite.add(
            api.wxOrderDetail(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        if (NetCheckUtils.checkSucceed(this, it)) {
                            val item = it.data
                            // Replaces the whole list with the order's units instead of adding to
                            // it.
                            adapter.setList(item.units)
                        }
                    },
                    {
                        NetCheckUtils.errorWithToastCloseLoading(this, it)
                    }
                )
        )
    }

    @SuppressLint("CheckResult")
    fun apply() {
        composite.add(
            api.wxRefund(orderId,tv_msg.getInputText())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The result is set and the screen closed only on success; on failure it stays
                    // open so the user can submit again.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        toast(it.msg)
                        // Result code RESULT_CODE is what the opener of request REQUEST_CODE sees
                        // on success. It is set before finish() so it is delivered when this screen
                        // closes.
                        setResult(Const.RESULT_CODE)
                        // finish() only schedules the close, so the EventBus post below still
                        // runs.
                        finish()
                        //通知刷新页面
                        EventBus.getDefault().post("refresh_page")
                    }

                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this,it)
                })
        )
    }
}
