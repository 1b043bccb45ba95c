/*
 * Shows one store order that is loaded by its id. It fills the address, price, logistics, goods
 * list and a bottom menu whose buttons change with the order status. open passes the id as an "id"
 * extra, and initData reads it and calls fetch. The success handler of fetch fills the views,
 * stores the order status in type for the goods adapter and wires the buttons for that status. A
 * picked address comes back through onActivityResult and goes to appEditOrderAddress, which saves
 * it and fetches again. queRen confirms receipt, closes the screen and posts "refresh_page" on
 * EventBus.
 */
package com.galrolor.agriculture.ui.store.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.AddressBean
import com.galrolor.agriculture.entity.OrderDetailsBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.mine.address.AddressListActivity
import com.galrolor.agriculture.utils.PublicUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_details.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class OrderDetailsActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen with the order id under the "id" key, the same key initData reads
         * back.
         */
        fun open(context: Context, id: Int) {
            context.startActivity<OrderDetailsActivity>(
                    "id" to id
            )
        }
    }

    /**
     * Sent with every request here. It stays 0 when the "id" extra is missing, because 0 is the
     * default passed to getIntExtra.
     */
    internal var orderId = 0
    /**
     * Order status from the last successful fetch. The adapter reads it at bind time, so rows
     * bound before a response arrives see the initial 0.
     */
    internal var type = 0
    override fun layoutId() = R.layout.activity_order_details

    override fun initData() {
        // The id must be set before fetch runs, since the request is built from orderId.
        orderId = intent.getIntExtra("id", 0)
        fetch()
    }

    override fun initView() {
        // Binds each goods unit of the order to item_order_goods. The comment button depends on
        // the order status held in type and on the unit's is_comment flag.
        adapter = object :
                BaseQuickAdapter<OrderDetailsBean.Unit, BaseViewHolder>(R.layout.item_order_goods) {
            override fun convert(holder: BaseViewHolder, item: OrderDetailsBean.Unit) {
                // The image path from the item is appended to RetrofitClient.baseUrl, so
                // first_image is treated as a path relative to that base.
                Glide.with(context)
                        .load(RetrofitClient.baseUrl + item.first_image)
                        .centerCrop()
                        .into(holder.itemView.find<ImageView>(R.id.img_goods))
                holder
                        .setText(R.id.tv_name, item.g_name)
                        .setText(R.id.unit, item.unit)
                        .setText(R.id.tv_count, "x${item.num}")
                        .setText(R.id.tv_price, item.un_price)
                        .setText(R.id.old_price, "${item.market_price}金象币")
                // Rows are recycled, so each branch sets the button's visibility, selection, color
                // and listener again. Otherwise a reused row could keep the look or click action
                // of the row it showed before.
                if (type == OrderActivity.DaiPingJia) {
                    holder.itemView.find<TextView>(R.id.bt_comment).visibility = View.VISIBLE
                    // When is_comment is 0 the button is highlighted and opens CommentActivity
                    // with this unit's own id, not the order id.
                    if (item.is_comment == 0) {
                        holder.itemView.find<TextView>(R.id.bt_comment).isSelected = true
                        holder.itemView.find<TextView>(R.id.bt_comment).textColor = Color.parseColor("#e75e13")
                        holder.itemView.find<TextView>(R.id.bt_comment).click {
                            CommentActivity.open(this@OrderDetailsActivity, item.id)
                        }
                    } else {
                        holder.itemView.find<TextView>(R.id.bt_comment).textColor = Color.parseColor("#cccccc")
                        holder.itemView.find<TextView>(R.id.bt_comment).isSelected = false
                        // Removes any listener left from an earlier binding, so a unit that
                        // already has a comment cannot open the comment screen.
                        holder.itemView.find<TextView>(R.id.bt_comment).setOnClickListener(null)
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the button's space in the row layout.
                    holder.itemView.find<TextView>(R.id.bt_comment).visibility = View.INVISIBLE
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
    }

    /**
     * Assigned in initView and used in the fetch success handler. initView must therefore have run
     * before a response arrives, or the lateinit access throws.
     */
    private lateinit var adapter: BaseQuickAdapter<OrderDetailsBean.Unit, BaseViewHolder>

    private fun fetch() {
        showDialog(getString(R.string.fetch_data))
        // subscribeOn takes effect wherever it is placed in the chain, so the request runs on the
        // io scheduler while both callbacks run on the main thread.
        composite.add(
                api.wxOrderDetail(orderId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            // Nothing below runs unless checkSucceed accepts the response.
                            if (NetCheckUtils.checkSucceed(this, it)) {
                                // The non-null assertion throws if the response has no type. type
                                // is set before adapter.setList below, so the rebound rows read
                                // the new status.
                                type = it.data.type!!
                                tv_name.text = it.data.address_name
                                address_phone.text = it.data.phone
                                // The address text is address followed directly by ragion, with no
                                // separator.
                                tv_address.text = it.data.address + it.data.ragion
                                all_price.text = "${it.data.all_price}金象币"
                                img_into.visibility = View.GONE
                                tv_pay_price.text = it.data.all_price.toString()
                                order_num.text = it.data.order_num
                                order_time.text = it.data.add_time
                                // A logistics row is shown only when its value is non-empty. Its
                                // row is hidden otherwise, which covers orders that have not
                                // shipped yet.
                                if (PublicUtils.isNotEmpty(it.data.logis_name)) {
                                    order_name.text = it.data.logis_name
                                    ll_order_name.visibility = View.VISIBLE
                                } else {
                                    ll_order_name.visibility = View.GONE
                                }
                                if (PublicUtils.isNotEmpty(it.data.logis_num)) {
                                    order_code.text = it.data.logis_num
                                    ll_order_code.visibility = View.VISIBLE
                                } else {
                                    ll_order_code.visibility = View.GONE
                                }
                                youfei.text = "¥${it.data.youfei}"
                                // Replaces the whole goods list, which also rebinds every row with
                                // the type just stored.
                                adapter.setList(it.data.units)
                                // The when both configures the bottom menu and yields the status
                                // label shown in tv_zhuangTai. An unknown type gives an empty
                                // label and leaves the menu as it was.
                                val zhuangTai = when (it.data.type) {
                                    // An unpaid order sets the pay button text but hides the whole
                                    // bottom menu.
                                    OrderActivity.DaiFuKuan -> {
                                        integral_status.text = "应付金象币："
                                        order_bt2.text = "去付款"
                                        bottom_menu.visibility = View.GONE
                                        "待付款"
                                    }
                                    OrderActivity.DaiFaHuo -> {
                                        integral_status.text = "已付金象币："
                                        bottom_menu.visibility = View.VISIBLE
                                        "待发货"
                                    }
                                    // Waiting for receipt: order_bt2 confirms receipt through
                                    // queRen.
                                    OrderActivity.DaiShouHuo -> {
                                        integral_status.text = "已付金象币："
                                        order_bt2.text = "确认收货"
                                        order_bt2.click {
                                            queRen()
                                        }
                                        bottom_menu.visibility = View.VISIBLE
                                        "待收货"
                                    }
                                    // Waiting for review: order_bt2 opens SalesReturnActivity with
                                    // the order id to request a return.
                                    OrderActivity.DaiPingJia -> {
                                        integral_status.text = "已付金象币："
                                        order_bt2.text = "申请退货"
                                        order_bt2.click {
                                            SalesReturnActivity.open(this, orderId)
                                        }
                                        bottom_menu.visibility = View.VISIBLE
                                        "待评价"
                                    }
                                    OrderActivity.YiWanChen -> {
                                        integral_status.text = "已付金象币："
                                        order_bt2.text = "申请退货"
                                        order_bt2.click {
                                            SalesReturnActivity.open(this, orderId)
                                        }
                                        // Opens CommentActivity with the order id, whereas the row
                                        // buttons in the adapter pass a unit id.
                                        order_bt1.click {
                                            CommentActivity.open(this, orderId)
                                        }
                                        bottom_menu.visibility = View.VISIBLE
                                        "已完成"
                                    }
                                    // During a refund request both buttons get empty text. The
                                    // three refund states below all set up the menu the same way.
                                    OrderActivity.ShenQinTuiKuan -> {
                                        integral_status.text = "已付金象币："
                                        order_bt2.text = ""
                                        order_bt1.text = ""
                                        bottom_menu.visibility = View.VISIBLE
                                        "正在申请退款"
                                    }
                                    OrderActivity.TongYiTuiKuan -> {
                                        integral_status.text = "已付金象币："
                                        order_bt2.text = ""
                                        order_bt1.text = ""
                                        bottom_menu.visibility = View.VISIBLE
                                        "已同意退款"
                                    }
                                    OrderActivity.JuJueTuiKuan -> {
                                        integral_status.text = "已付金象币："
                                        order_bt2.text = ""
                                        order_bt1.text = ""
                                        bottom_menu.visibility = View.VISIBLE
                                        "已拒绝退款"

                                    }
                                    else -> {
                                        integral_status.text = "已付金象币："
                                        ""
                                    }
                                }
                                // Runs after the when, so it decides order_bt1's text for every
                                // status. Only unpaid and unshipped orders offer a change of
                                // delivery address, and every other status gets empty text.
                                if (it.data.type == OrderActivity.DaiFaHuo || it.data.type == OrderActivity.DaiFuKuan) {
                                    order_bt1.text = "修改收货地址"
                                    order_bt1.click {
                                        // Opens the address list in "select_address" mode. The
                                        // chosen address is handled in onActivityResult under
                                        // RESULT_CODE_ADDRESS.
                                        AddressListActivity.open(this, "select_address")
                                    }
                                } else {
                                    order_bt1.text = ""

                                }
                                tv_zhuangTai.text = zhuangTai
                                // Naming the click parameter _ keeps it pointing at the response,
                                // so the copied text is the order number.
                                bt_copy.click { _ ->
                                    PublicUtils.copy(this, it.data.order_num)
                                    Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }, {
                            // On a network error this shows a toast and closes the loading dialog.
                            NetCheckUtils.errorWithToastCloseLoading(this, it)
                        })
        )
    }

    /**
     * Saves add_id as the delivery address of this order. On success it shows the server's message
     * and calls fetch, so the address fields show the new value.
     */
    private fun appEditOrderAddress(add_id: Int) {
        showDialog(getString(R.string.fetch_data))
        composite.add(
                api.appEditOrderAddress(orderId, add_id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            if (NetCheckUtils.checkSucceed(this, it)) {
                                Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                                fetch()
                            }
                        }, {
                            NetCheckUtils.errorWithToastCloseLoading(this, it)
                        })
        )
    }

    /**
     * Confirms receipt of this order. On success the screen closes and the string event
     * "refresh_page" is posted to the default EventBus for any subscriber that reloads its page.
     */
    internal fun queRen() {
        showDialog(getString(R.string.submit_data))
        composite.add(
                api.wx_que_order(orderId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            if (NetCheckUtils.checkSucceed(this, it)) {
                                finish()
                                EventBus.getDefault().post("refresh_page")
                            }
                        }, {
                            NetCheckUtils.errorWithToastCloseLoading(this, it)
                        })

        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only results for Const.REQUEST_CODE are handled. Any other request code, or an
            // unlisted result code, is ignored.
            Const.REQUEST_CODE -> {
                // RESULT_CODE: reload the order; RESULT_CODE_ADDRESS: an address was picked for
                // this order
                when (resultCode) {
                    Const.RESULT_CODE -> {
                        fetch()
                    }
                    Const.RESULT_CODE_ADDRESS -> {
                        // Both the returned intent and the address id are asserted non-null, so a
                        // RESULT_CODE_ADDRESS result without an "address_bean" extra, or with a
                        // null id, throws.
                        val addressBean = data!!.getSerializableExtra("address_bean") as AddressBean
                        appEditOrderAddress(addressBean.id!!)
                    }
                }

            }
        }
    }
}
