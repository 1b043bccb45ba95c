/*
 * Shows a list of goods under a header image, loaded from one wxAssemble request. initView creates
 * an empty adapter, and fetchPage, started from initData, fills it on the main thread once
 * checkSucceed accepts the response. Because the adapter is lateinit, initView has to run before
 * the response arrives.
 */
package com.galrolor.agriculture.ui.store

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.entity.TuanGouBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_tuan_gou.*
import kotlinx.android.synthetic.main.item_ping_tuan.view.*

class TuanGouActivity :BaseActivity(){
    override fun layoutId(): Int=R.layout.activity_tuan_gou
    private lateinit var adapter: BaseQuickAdapter<TuanGouBean.Good, BaseViewHolder>
    override fun initData() {
        fetchPage()
    }

    override fun initView() {
        // The adapter starts without data; rows appear only when fetchPage calls setList.
        adapter=object :BaseQuickAdapter<TuanGouBean.Good,BaseViewHolder>(R.layout.item_ping_tuan){
            override fun convert(holder: BaseViewHolder, item: TuanGouBean.Good) {
           Glide.with(this@TuanGouActivity)
               .load(RetrofitClient.baseUrl+item.first_image)
               .into(holder.itemView.img_goods)
                holder.setText(R.id.tv_price,item.g_name)
                // Row fields are bound as they stand: tv_price receives g_name, and the market
                // price and group size get text suffixes appended.
                holder.setText(R.id.tv_market_price,"${item.market_price}金象币")
                holder.setText(R.id.tv_mar_price,item.pin_price.toString())
                holder.setText(R.id.tv_people_num,"${item.num}人团")
                // The listener is set on each bind, so a recycled row opens the details of the
                // item it currently shows, always passing 1 as the second argument.
                holder.itemView.tv_ping_tuan.click {
                   GoodsDetailsActivity.open(this@TuanGouActivity,item.id,1)
                }
            }
        }

            recycler.adapter=adapter
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
    }
    fun fetchPage(){
        composite.add(api.wxAssemble()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (NetCheckUtils.checkSucceed(this,it)){
                    // Only the first banner entry is shown; when the list is empty the header
                    // image is left unchanged.
                    if (PublicUtils.isNotEmpty(it.data.banar)){
                      Glide.with(this@TuanGouActivity)
                          .load(RetrofitClient.baseUrl+it.data.banar.get(0).b_image)
                          .into(img_banner)
                    }
                    adapter.setList(it.data.goods)
                }

            },{
                // Failures go to the shared error handler, and the list keeps whatever it showed
                // before.
                NetCheckUtils.errorWithToastCloseLoading(this,it)


            }))
    }

}
