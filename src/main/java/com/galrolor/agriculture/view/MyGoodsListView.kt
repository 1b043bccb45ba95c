/*
 * Shows goods in a two-column staggered grid inside a LinearLayout. The layout is inflated once
 * and attached in init. setList then builds a fresh adapter over the given list, binds each row's
 * image, prices, name and sales, and opens the goods details screen when a row is tapped.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.entity.GoodBean
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.utils.picture.MyGridSpacingItemDecoration

import java.util.ArrayList

class MyGoodsListView : LinearLayout {

    /**
     * Inflated without a parent, so its root layout params are replaced by the MATCH_PARENT by
     * WRAP_CONTENT passed to addView.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.my_goods_list_view, null, false)

    init {
        // every constructor shows the inflated layout
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Each call installs a new adapter over the given list, so a refresh is another setList call
     * with the whole list.
     */
    fun setList(goods: ArrayList<GoodBean>) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        object : BaseQuickAdapter<GoodBean, BaseViewHolder>(R.layout.item_best_seller, goods) {
            override fun convert(helper: BaseViewHolder, item: GoodBean) {
                // first_image is appended straight to RetrofitClient.baseUrl with no separator
                // added, so the stored path must fit that base.
                Glide.with(context)
                    .load(RetrofitClient.baseUrl + item.first_image)
                    .centerCrop()
                    .into(helper.itemView.findViewById<SquareImageView>(R.id.img_goods))
                // Set on every bind, which replaces the listener left by whatever item a recycled
                // holder showed, so a tap uses this item's id.
                helper.itemView.click {
                    GoodsDetailsActivity.open(context, item.id, 0)
                }
                helper.setText(R.id.price, item.price)
                // Market price and sales get fixed text added, while price and name are shown as
                // given.
                helper.setText(R.id.old_ji_fen, item.market_price + "金象币")
                helper.setText(R.id.goods_name, item.g_name)
                helper.setText(R.id.yiShou, "已售" + item.sales)
            }
        }.apply {
            recyclerView.adapter = this
        }
        // Two vertical spans; items of different heights stack without lining up rows.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // added once, so a second setList (a refresh) does not widen the gaps
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(MyGridSpacingItemDecoration(2, 30, 30, false))
    }
}
