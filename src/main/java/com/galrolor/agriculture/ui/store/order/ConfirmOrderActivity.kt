/*
 * Shows an order confirmation screen. It asks the server to price either one good or a set of cart
 * entries, then lists the returned goods, address, postage and total, and submits the order with
 * the chosen address and a remark. fetchOrder fills the views and stores the total in shi_price
 * and the address id in address_id, and wxSaveOrder later sends both fields back, so saving before
 * a successful fetch sends zeros. An address picked in AddressListActivity comes back through
 * onActivityResult, which only swaps the address; any other result reloads the whole order.
 */
package com.galrolor.agriculture.ui.store.order

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.ApiService
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.AddOrderBean
import com.galrolor.agriculture.entity.AddressBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.mine.address.AddressListActivity
import com.galrolor.agriculture.utils.PublicUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_confirm_order.*

import org.jetbrains.anko.startActivity

class ConfirmOrderActivity : BaseActivity() {
    /**
     * Order source read from the intent: 0 sends good_id, num and unit; 1 sends cart_id; any other
     * value sends neither.
     */
    private var type: Int = 0
    private var address_id: Int = 0
    /**
     * Total from the last successful fetch. wxSaveOrder sends it as both all_price and shi_price,
     * and it stays 0 until a fetch succeeds.
     */
    private var shi_price: Int = 0
    private var remake: String = ""
    /**
     * Set in initView. fetchOrder's asynchronous callback calls setList on it, so it must be set
     * before a response arrives.
     */
    private lateinit var adapter: BaseQuickAdapter<AddOrderBean.GoodBean, BaseViewHolder>

    override fun layoutId(): Int = R.layout.activity_confirm_order

    override fun initData() {
        type = intent.getIntExtra(TYPE, 0)
        fetchOrder()
    }

    override fun initView() {
        adapter = object : BaseQuickAdapter<AddOrderBean.GoodBean, BaseViewHolder>(R.layout.item_order_goods) {
            override fun convert(holder: BaseViewHolder, item: AddOrderBean.GoodBean) {
                // The item carries a relative path, so the client's base URL is put in front of it
                // to form the image address.
                Glide.with(context)
                    .load("${RetrofitClient.baseUrl}${item.first_image}")
                    .centerCrop()
                    .into(holder.itemView.findViewById<ImageView>(R.id.img_goods))
                holder.setText(R.id.g_name, item.g_name)
                holder.setText(R.id.unit, item.unit)
                // Quantity shows with an x prefix, so num 3 appears as x3. The row total uses
                // market_price, while the unit price uses mar_price.
                holder.setText(R.id.num, "x${item.num}")
                holder.setText(R.id.good_price, item.mar_price)
                holder.setText(R.id.total_price, "${item.market_price}金象币")
            }
        }
        recycler.adapter = adapter
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
        order_bt2.click {
            wxSaveOrder()
        }
    }

    /**
     * 获取订单详情
     */
    private fun fetchOrder() {
        showDialog(getString(R.string.fetch_data))
        val map = HashMap<String, Any>()
        map["type"] = type
        if (type == 0) {
            // Extras the caller did not put default to 0, so these keys are always sent, with 0
            // when absent.
            map["good_id"] = intent.getIntExtra("good_id", 0)
            map["num"] = intent.getIntExtra("num", 0)
            map["unit"] = intent.getIntExtra("unit", 0)
        } else if (type == 1) {
            // Concatenating with an empty string always yields a String; a missing extra becomes
            // the text null.
            map["cart_id"] = ""+intent.getStringExtra("cart_id")
        }
        map["model"] = intent.getIntExtra("model", 0)
        // subscribeOn moves the request to the IO scheduler, and observeOn brings the result back
        // to the main thread for the view updates; the subscription is kept in composite.
        composite.add(
            RetrofitClient.getInstance().create(ApiService::class.java)
                .wxAddOrder(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // Only a response that checkSucceed accepts updates the screen; data is
                        // then treated as non-null. all_price fills both total labels and is saved
                        // in shi_price for the later save.
                        if (NetCheckUtils.checkSucceed(this, it)) {
                            setAddressView(it.data!!.address)
                            all_price.text = "${it.data.all_price}金象币"
                            tv_pay_price.text = "${it.data.all_price}"
                            youfei.text = "¥${it.data.youfei}"
                            adapter.setList(it.data.good)
                            shi_price = it.data.all_price
                        }
                    },
                    {
                        NetCheckUtils.errorWithToastCloseLoading(this, it)
                    }
                )
        )
    }

    /**
     * 设置地址信息
     */
    private fun setAddressView(address: AddressBean) {
        //设置收货地址
        if (PublicUtils.isNotEmpty(address)) {
            // A non-empty address fills the card and records its id for wxSaveOrder. An empty one
            // shows the pick prompt and resets address_id to 0.
            tv_name.text = address.address_name
            address_phone.text = "${address.phone}"
            tv_address.text = "${address.address}${address.ragion}"
            address_id = address.id
        } else {
            tv_name.text = "选择收货地址"
            address_phone.text = ""
            tv_address.text = ""
            address_id = 0
        }
        //地址选择跳转
        ll_address.click {
            // The listener is set again on each call and replaces the earlier one; the chosen
            // address returns through onActivityResult.
            AddressListActivity.open(this, "select_address")
        }
    }


    /**
     * 保存订单
     */
    private fun wxSaveOrder() {
        showDialog(getString(R.string.fetch_data))
        val map = HashMap<String, Any>()
        // Unlike fetchOrder, which sends the same value as type, the save request sends it as
        // order_type.
        map["order_type"] = type
        if (type == 0) {
            map["good_id"] = intent.getIntExtra("good_id", 0)
            map["num"] = intent.getIntExtra("num", 0)
            map["unit"] = intent.getIntExtra("unit", 0)
        } else if (type == 1) {
            map["cart_id"] = ""+intent.getStringExtra("cart_id")
        }
        // The remark is read when the button is pressed, so every edit made before then is sent.
        remake = remark.text.toString()

        map["model"] = intent.getIntExtra("model", 0)
        // Both price fields carry the fetched total unchanged; nothing is recomputed here.
        map["all_price"] = shi_price
        map["shi_price"] = shi_price
        map["remake"] = remake
        map["address_id"] = address_id
        composite.add(
            RetrofitClient.getInstance().create(ApiService::class.java)
                .wxSaveOrder(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // On success the server message is shown, the order list opens and this
                        // screen finishes, so going back does not return to the submitted order.
                        if (NetCheckUtils.checkSucceed(this, it)) {
                            Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                            startActivity<OrderActivity>()
                            finish()
                        }
                    },
                    {
                        NetCheckUtils.errorWithToastCloseLoading(this, it)
                    }
                )
        )
    }

    /**
     * 页面返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a matching request and result code swaps the address, and data must then hold an
        // AddressBean under address_bean. Any other request or result code calls fetchOrder, which
        // resets the address to the one the server returns.
        if (requestCode == Const.REQUEST_CODE && resultCode == Const.RESULT_CODE_ADDRESS) {
            val address = data!!.getSerializableExtra("address_bean") as AddressBean
            setAddressView(address)
        } else {
            fetchOrder()
        }
    }

    companion object {
        /**
         * Opens the screen for a single good; type should be 0 so that good_id, num and unit are
         * sent.
         */
        fun open(context: Context,type:Int,good_id: Int,unit:Int,num:Int,model:Int) {
            context.startActivity<ConfirmOrderActivity>(
                TYPE to type,
                "good_id" to good_id,
                "unit" to unit,
                "num" to num,
                "model" to model
            )
        }

        const val LI_JI = "liJi"
        const val GOU_WU_CE = "gouWuCe"
        const val TYPE = "type"

        /**
         * Opens the screen for cart entries; type should be 1 so that cart_id is sent.
         */
        fun open(context: Context,type: Int,cart_id: String,model: Int) {
            context.startActivity<ConfirmOrderActivity>(
                TYPE to type,
                "cart_id" to cart_id,
                "model" to model
            )
        }
    }

}
