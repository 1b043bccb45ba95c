/*
 * Shows one category of orders, chosen by the constructor's index, as a list where each order row
 * holds its own nested list of goods. fetchPage loads the orders for that index on an IO thread
 * and passes a successful result to the base class's onLoadFinish. initData binds the base class's
 * datas list to the outer adapter. Each order row takes its action button and status text from the
 * order's type, and each goods row takes a label from the order's model. queRen confirms receipt
 * on the server and, on success, posts "refresh_page" on the default EventBus.
 */
package com.galrolor.agriculture.ui.store.order

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.base.BasePageFragment
import com.galrolor.agriculture.entity.OrderBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.view.MyBlankTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 * index is never read for display; it is only the argument that fetchPage sends to wxTypeOrders.
 */
class OrderFragment(val index: Int) : BasePageFragment<OrderBean>() {

    override fun getLayoutId(): Int = R.layout.fragment_order_pay

    override fun initListener() {

    }

    override fun lazyLoad() {

    }

    override fun initView() {
        // Load-more is disabled because fetchPage requests the whole category in one call and
        // never uses its paging arguments.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableLoadMore(false)
    }

    override fun initData() {
        // The adapter wraps the base class's datas list by reference, so onLoadFinish and this
        // adapter work on the same list.
        adapter = object : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order, datas) {
            override fun convert(holder: BaseViewHolder, orderBean: OrderBean) {
                holder.setText(R.id.adapter_name, "订单编号：${orderBean.order_num}")
                val button = holder.itemView.findViewById<Button>(R.id.order_bt2)
                // zhuangTai starts empty, so an order type that matches no branch below shows a
                // blank status.
                var zhuangTai = ""
                when (orderBean.type) {
                    // A new order waiting for payment still gets its button label set, but the
                    // button is hidden, so this row has no action.
                    OrderActivity.DaiFuKuan -> {
                        button.text = "去付款"
                        button.visibility = View.GONE
                        zhuangTai = "待付款"
                    }
                    OrderActivity.DaiFaHuo -> {
                        button.text = "申请退货"
                        // click is attached again on every bind, so a recycled row's button opens
                        // the return screen for the order it is currently showing.
                        button.click {
                            SalesReturnActivity.open(activity!!, orderBean.id)
                        }
                        button.visibility = View.VISIBLE
                        zhuangTai = "待发货"
                    }
                    OrderActivity.DaiShouHuo -> {
                        button.text = "确认收货"
                        button.click {
                            queRen(orderBean.id)
                        }
                        button.visibility = View.VISIBLE
                        zhuangTai = "待收货"
                    }
                    OrderActivity.DaiPingJia -> {
                        button.text = "申请退货"
                        button.click {
                            SalesReturnActivity.open(activity!!, orderBean.id)
                        }
                        button.visibility = View.VISIBLE
                        zhuangTai = "待评价"
                    }
                    // The three refund types share one branch: the button is hidden, and an inner
                    // when picks the status text.
                    OrderActivity.ShenQinTuiKuan, OrderActivity.TongYiTuiKuan, OrderActivity.JuJueTuiKuan -> {
                        zhuangTai = when (orderBean.type) {
                            OrderActivity.ShenQinTuiKuan -> {
                                "正在申请退款"
                            }
                            OrderActivity.TongYiTuiKuan -> {
                                "已同意退款"
                            }
                            OrderActivity.JuJueTuiKuan -> {
                                "已拒绝退款"
                            }
                            else -> ""
                        }
                        button.visibility = View.GONE
                    }
                    OrderActivity.YiWanChen -> {
                        button.text = "申请退货"
                        button.click {
                            SalesReturnActivity.open(activity!!, orderBean.id)
                        }
                        button.visibility = View.VISIBLE
                        zhuangTai = "已完成"
                    }
                    else -> button.visibility = View.GONE
                }
                holder.setText(R.id.zhuangTai, zhuangTai)

                // The goods are copied into a new list so that the nested adapter gets its own
                // ArrayList instead of orderBean.goods.
                val list: ArrayList<OrderBean.GoodBean> = ArrayList()
                list.addAll(orderBean.goods)

                // A new goods adapter is built on every bind of an order row, and it captures this
                // row's orderBean so that each goods row can show the order's model.
                val orderZheAdapter = object : BaseQuickAdapter<OrderBean.GoodBean, BaseViewHolder>(R.layout.item_order_goods, list) {

                    @SuppressLint("SetTextI18n")
                    override fun convert(holder: BaseViewHolder, item: OrderBean.GoodBean) {
                        // The image address is RetrofitClient.baseUrl followed directly by
                        // first_image, so first_image is treated as a path on that server.
                        Glide.with(context)
                                .load("${RetrofitClient.baseUrl}${item.first_image}")
                                .into(holder.itemView.findViewById<ImageView>(R.id.img_goods))
                        holder.setText(R.id.tv_goods_name, item.g_name)
                        holder.setText(R.id.unit, item.unit)
                        holder.setText(R.id.tv_goodsNum, "x${item.num}")
                        holder.setText(R.id.tv_standard, item.un_price)
                        holder.setText(R.id.tv_price, "${item.market_price}金象币")

                        // The model label is taken from the order, not from the goods item, so
                        // every goods row in one order shows the same label. Any value outside 0
                        // to 5 gives an empty label.
                        val model = when (orderBean.model) {
                            0 -> {
                                "普通下单"
                            }
                            1 -> {
                                "拼团下单"
                            }
                            2 -> {
                                "限时秒杀下单"
                            }
                            3 -> {
                                "砍价下单"
                            }
                            4 -> {
                                "免费兑换"
                            }
                            5 -> {
                                "抽奖订单"
                            }

                            else -> {
                                ""
                            }
                        }
                        holder.itemView.findViewById<MyBlankTextView>(R.id.tv_model).setText(model)
                    }
                }

                holder.itemView.findViewById<RecyclerView>(R.id.item_recycler).adapter = orderZheAdapter

                // Taps on the nested goods list are passed on to the order item
                holder.itemView.findViewById<RecyclerView>(R.id.item_recycler).setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick()
                    }
                    // Returning false leaves the touch event unconsumed, so the nested list still
                    // scrolls and handles the touch itself. The parent click is triggered only on
                    // ACTION_UP.
                    false
                }
                // Only the unpaid type uses the first prefix; every other type, including refunds
                // and unknown types, uses the second.
                val text = if (orderBean.type == OrderActivity.DaiFuKuan) {
                    "应付金象币："
                } else {
                    "已付金象币："
                }

                holder.itemView.findViewById<TextView>(R.id.tv_pay_state).text = text
                holder.setText(R.id.adapter_people, orderBean.shi_price)
                // A tap anywhere on the order row, including a tap forwarded from the goods list,
                // opens the details screen for this order's id.
                holder.itemView.click {
                    OrderDetailsActivity.open(context!!, orderBean.id)
                }
            }

        }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. The
     * subscription is added to composite, where the base class keeps it.
     */
    override fun fetchPage(pageNow: Int, pageSize: Int) {
        composite.add(
                api.wxTypeOrders(index).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            // onLoadFinish is called only when checkSucceed accepts the response;
                            // if it does not, the list is left as it was.
                            if (NetCheckUtils.checkSucceed(requireContext(), it)) {
                                onLoadFinish(it.data)
                            }
                        }, {
                            // A network or parsing error goes to errorWithToastCloseLoading
                            // instead of onLoadFinish.
                            NetCheckUtils.errorWithToastCloseLoading(requireContext(), it)
                        })
        )
    }

    /**
     * The submit dialog is shown before the request starts and uses the hosting activity, so this
     * assumes the host is a BaseActivity.
     */
    fun queRen(orderId: Int) {
        (activity as BaseActivity).showDialog(getString(R.string.submit_data))
        composite.add(
                api.wx_que_order(orderId).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            if (NetCheckUtils.checkSucceed(requireContext(), it)) {
                                // On success only the string "refresh_page" is posted on the
                                // default EventBus; this method itself does not reload the list.
                                EventBus.getDefault().post("refresh_page")
                            }
                        }, {
                            NetCheckUtils.errorWithToastCloseLoading(requireContext(), it)
                        })
        )
    }
}
