/*
 * Shows the shopping cart as a list where the user ticks items, changes quantities, and either
 * sends the ticked items to order confirmation or deletes them. initData builds an adapter over
 * the inherited datas list, and each row's callbacks edit the same bean objects the adapter holds.
 * The right-hand title bar text toggles between "编辑" and "删除" and is the only record of mode,
 * which order_bt2 reads to decide between ordering and deleting. fetchPage loads the whole cart in
 * one request; onRestart and a successful delete both reload it, and updatePrice derives the total
 * from the beans' check flags and quantities.
 */
package com.galrolor.agriculture.ui.mine.shopping_car

import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.entity.ShoppingCarBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.order.ConfirmOrderActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_shopping_car.*
import kotlinx.android.synthetic.main.item_shopping_car_goods.view.*

class ShoppingCarActivity : BasePageActivity<ShoppingCarBean>() {
    override fun initData() {
        adapter = object : BaseQuickAdapter<ShoppingCarBean, BaseViewHolder>(
            R.layout.item_shopping_car_goods,
            datas
        ) {
            override fun convert(holder: BaseViewHolder, item: ShoppingCarBean) {
                holder.setText(R.id.tv_titleName, item.g_name)
                holder.setText(R.id.tv_specification, item.unit)
                holder.setText(R.id.jiaGe, item.mar_price.toString())
                // The bean's first_image is appended to RetrofitClient.baseUrl, so it must be a
                // path relative to that base.
                Glide.with(this@ShoppingCarActivity)
                    .load(RetrofitClient.baseUrl + item.first_image)
                    .into(holder.itemView.img)

                holder.itemView.img_check.isSelected = item.isCheck
                // Tapping anywhere on the row flips isCheck on the bean at the current
                // layoutPosition, then rebinds every row so the check icon follows, and refreshes
                // the total.
                holder.itemView.click(0L) {
                    data[holder.layoutPosition].isCheck = !item.isCheck
                    notifyDataSetChanged()
                    updatePrice()
                }
                // The widget starts at item.num; its callback value goes to wxCartNum as the type
                // argument, and the bean's num is then copied from the widget's own number without
                // waiting for the server reply.
                holder.itemView.shuLiang.initModuleView(item.num) {
                    wxCartNum(item.id,it)
                    data[holder.layoutPosition].num = holder.itemView.shuLiang.number
                    updatePrice()
                }
                // The total is recomputed each time a row is bound.
                updatePrice()
            }
        }
        recycler.adapter = adapter
    }

    private var priceAll = 0.0
    // Sums mar_price times num over checked beans only; for example, checked rows at 2.5 × 2 and
    // 1.0 × 3 give 8.0, and no checked rows give 0.0.
    fun updatePrice() {
        priceAll = 0.0
        for (item in adapter.data) {
            if (item.isCheck) {
                priceAll += (item.mar_price * item.num)
            }
        }
        tv_pay_price.text = priceAll.toString()
    }

    override fun initView() {
        title_bar.rightTextView.click(0L) {
            // Switching mode also swaps the bottom button label and hides the price bar while
            // deleting.
            if (title_bar.rightTextView.text == "编辑") {
                title_bar.rightTextView.text = "删除"
                order_bt2.text = "删除"
                ll_bottom_price.visibility = View.GONE
            } else {
                title_bar.rightTextView.text = "编辑"
                order_bt2.text = "提交订单"
                ll_bottom_price.visibility = View.VISIBLE
            }
        }

        order_bt2.click {
            // Joins the ids of checked beans with commas, so ids 3 and 7 become "3,7"; the first
            // id is written without a leading comma.
            var idstr = ""
            for (item in adapter.data) {
                if (item.isCheck) {
                    if (idstr == "") {
                        idstr = item.id.toString()
                    } else {
                        idstr += "," + item.id
                    }
                }
            }
            // An empty string means nothing is ticked, so a toast is shown instead of a request.
            if (idstr != "") {
                if (title_bar.rightTextView.text == "编辑") {
                    // The title text still reading "编辑" means ordering mode, so the id list goes
                    // to ConfirmOrderActivity.open; otherwise the ids are deleted.
                    ConfirmOrderActivity.open(this, 1, idstr,0)
                } else {
                    wxDelCart(idstr)
                }
            } else {
                Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
        /*全选*/
        all_check_box.click(0L) {
            // Sets each bean's isCheck to the select-all box state, then rebinds all rows.
            adapter.data.forEachIndexed { index, shopping ->
                adapter.data[index].isCheck = all_check_box.isChecked
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * @param pageNow 页码
     * @param pageSize 每页数据的条数
     */
    override fun fetchPage(pageNow: Int, pageSize: Int) {
        //获取数据 可根据条件进行网络获取
        composite.add(api.wxCartList().observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()
        ).subscribe({
            // The whole cart arrives in one response, so refresh and load-more are switched off
            // after the first successful load.
            if (NetCheckUtils.checkSucceed(this, it)) {
                onLoadFinish(it.data)
                smartrefreshlayout.isEnableRefresh = false
                smartrefreshlayout.isEnableLoadMore = false
            }
        }, { t ->
            smartrefreshlayout.finishLoadMore()
            smartrefreshlayout.finishRefresh()
            NetCheckUtils.errorWithToastCloseLoading(this, t)
        }))
    }

    override fun onRestart() {
        super.onRestart()
        // Resets paging to 1 so returning to this screen reloads the cart from the start.
        pageNow = 1
        fetchPage()
    }

    fun wxCartNum(id: Int, type: Int) {
        composite.add(api.wxCartNum(id,type).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()
        ).subscribe({
            // Only reports a failed reply; the local quantity has already changed.
            NetCheckUtils.checkSucceed(this, it)
        }, { t ->
            smartrefreshlayout.finishLoadMore()
            smartrefreshlayout.finishRefresh()
            NetCheckUtils.errorWithToastCloseLoading(this, t)
        }))
    }

    override fun layoutId(): Int {
        return R.layout.activity_shopping_car
    }

    private fun wxDelCart(idstr: String) {
        composite.add(api.wxDelCart(idstr).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()
        ).subscribe({
            if (NetCheckUtils.checkSucceed(this, it)) {
//                        删除成功后重新加载列表
                fetchPage(1,10)
            }
        }, { t ->
            smartrefreshlayout.finishLoadMore()
            smartrefreshlayout.finishRefresh()
            NetCheckUtils.errorWithToastCloseLoading(this, t)
        }))
    }
}
