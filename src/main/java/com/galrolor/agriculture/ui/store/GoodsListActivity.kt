/*
 * Paged, searchable list of goods in one category, opened through open() with the category id and
 * title as intent extras. initData reads those extras, and initView wires the sort toggles and the
 * item adapter. Every sort tap resets to page 1 and calls fetchPage. fetchPage sends the category,
 * search text, recommend flag and the sales and price sort codes to the API, then passes results
 * to onLoadFinish.
 */
package com.galrolor.agriculture.ui.store

import android.content.Context
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.entity.GoodBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.picture.MyGridSpacingItemDecoration

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_goods_list.*
import kotlinx.android.synthetic.main.item_goods.view.*

import org.jetbrains.anko.startActivity

class GoodsListActivity : BasePageActivity<GoodBean>() {

    override fun layoutId(): Int {
        return R.layout.activity_goods_list
    }

    companion object {

        /**
         * When the caller gives no title, this default label is used; both extras are read back in
         * initData.
         */
        fun open(context: Context, id: String, title: String = "商品分类") {

            context.startActivity<GoodsListActivity>(
                "id" to id,
                "title" to title
            )

        }
    }

    private var classifyId = ""
    /**
     * Recommend flag sent to the API, either 0 or 1; the bottom icon is selected while it is 0.
     */
    private var is_tui = 0
    /**
     * Sales sort code: 0 is off, and taps alternate it between 1 and 2. It is reset to 0 whenever
     * price sort is picked, so at most one of sales and price is non-zero after a tap.
     */
    private var sales = 0
    /**
     * Price sort code on the same 0/1/2 scheme, reset to 0 whenever sales sort is picked.
     */
    private var price = 0


    override fun initData() {

        // If the extra is missing, toString() on the null result gives the text "null", which is
        // then sent as the category id.
        classifyId = intent.getStringExtra("id").toString()
        val title = intent.getStringExtra("title")
        title_bar.centerTextView.text = title

        // fetchPage reads search_et's current text on every request.
        setSearch(search_et)

    }

    override fun initView() {

        initPaiXun()

        adapter = object :
            BaseQuickAdapter<GoodBean, BaseViewHolder>(R.layout.item_goods, datas) {
            override fun convert(holder: BaseViewHolder, item: GoodBean) {
                // The image URL is RetrofitClient.baseUrl joined directly to first_image; tapping
                // an item opens GoodsDetailsActivity with its id and 0.
                Glide.with(context).load(RetrofitClient.baseUrl + item.first_image)
                    .centerCrop()
                    .into(holder.itemView.img_goods)
                holder.itemView.click { GoodsDetailsActivity.open(context, item.id, 0) }
                holder.setText(R.id.new_ji_fen, item.price)  //销售价
                holder.setText(R.id.old_ji_fen, item.market_price + "金象币")  //市场价
                holder.setText(R.id.goods_name, item.g_name)
                holder.setText(R.id.yiShou, "已售" + item.sales)

            }
        }
        recycler.adapter = adapter
        recycler.addItemDecoration(
            MyGridSpacingItemDecoration(
                2,
                0,
                30,
                false
            )
        )

    }

    private fun initPaiXun() {

        //销量
        setPaiXunImage(img_xiao_liang_top, sales)
        //价格
        setPaiXunImage(img_jia_ge_top, price)

        img_tui_jian_bottom.isSelected = is_tui == 0

        ll_tui_jian.click(0L) {

            // Toggling 0 to 1 deselects the icon and 1 to 0 selects it again. fetchPage ignores
            // the 0 passed as pageSize.
            is_tui = if (is_tui == 1) 0 else 1
            img_tui_jian_bottom.isSelected = is_tui == 0

            pageNow = 1
            fetchPage(pageNow, 0)
        }
        ll_xiao_liang.click(0L) {

            // Successive taps give sales 0 to 1, 1 to 2, then 2 to 1, while price is cleared and
            // both icons are redrawn.
            sales = if (sales == 1) 2 else 1
            price = 0
            setPaiXunImage(img_xiao_liang_top, sales)
            setPaiXunImage(img_jia_ge_top, price)
            pageNow = 1
            fetchPage(pageNow, 0)
        }
        ll_jia_ge.click(0L) {
            price = if (price == 1) 2 else 1
            sales = 0
            setPaiXunImage(img_xiao_liang_top, sales)
            setPaiXunImage(img_jia_ge_top, price)
            pageNow = 1
            fetchPage(pageNow, 0)
        }

    }

    /**
     * 0 shows icon300, 1 shows icon302 and 2 shows icon301; any other value leaves the image
     * unchanged.
     */
    fun setPaiXunImage(imageView: ImageView, status: Int) {

        when (status) {
            0 -> {
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon300))
            }
            1 -> {
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon302))
            }
            2 -> {
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon301))
            }
        }
    }

    override fun initListener() {

        title_bar.leftImageButton.click {
            finish()
        }

    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {

        // The pageNow parameter shadows the property of the same name, so the requested page is
        // the one passed in.
        composite.add(api.appClassifyGoods(classifyId, search_et.text.toString(), is_tui, sales, price, pageNow)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe({
                if (NetCheckUtils.checkSucceed(this, it)) {
                    onLoadFinish(it.data)

                    // Only on the first page, the column count is chosen after onLoadFinish: one
                    // column when datas is empty, otherwise two. Later pages keep that layout
                    // manager.
                    if (pageNow == 1) {
                        recycler.layoutManager = if (PublicUtils.isEmpty(datas)) {
                            StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
                        } else {
                            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                        }
                    }

                }
            }, {
                // onLoadFinish is not reached on error, so both the refresh and load-more states
                // are ended here.
                smartrefreshlayout.finishLoadMore()
                smartrefreshlayout.finishRefresh()
                NetCheckUtils.errorWithToastCloseLoading(this, it)
            })
        )
    }
}
