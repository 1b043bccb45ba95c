/*
 * Shows goods that can be exchanged for points. initView builds the row adapter and attaches it to
 * the recycler. initData then calls fetch, which requests the point balance and goods on the io
 * scheduler. On the main thread it shows the balance, stores it in myPoints and hands the goods to
 * the adapter. Each row compares myPoints with its good's get_point to pick the status colour, the
 * button's selected state and whether tapping opens the goods detail screen.
 */
package com.galrolor.agriculture.ui.convert

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.entity.DuiHuanBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ConvertFragment : BaseFragment() {
    private lateinit var adapter: BaseQuickAdapter<DuiHuanBean.Good, BaseViewHolder>
    /**
     * Point balance from the last successful fetch, read by every row bind; it stays 0 until a
     * fetch succeeds.
     */
    var myPoints = 0
    override fun getLayoutId() = R.layout.fragment_convert

    override fun initData() {
        fetch()
    }

    override fun initView() {
        adapter = object : BaseQuickAdapter<DuiHuanBean.Good,BaseViewHolder>(R.layout.item_dui_huan){
            override fun convert(holder: BaseViewHolder, item: DuiHuanBean.Good) {
                // The good's first_image is a path that is appended to the base URL to form the
                // load address.
                Glide.with(context)
                    .load(RetrofitClient.baseUrl + item.first_image)
                    .into(holder.itemView.findViewById<ImageView>(R.id.img_goods))
                holder.setText(R.id.tv_name,item.g_name)
                holder.setText(R.id.tv_price,item.price.toString())

                // A good is exchangeable when the balance is at least its cost: with 120 points, a
                // good costing 120 is enabled and one costing 150 is not.
                if(myPoints >= item.get_point){
                    holder.itemView.findViewById<TextView>(R.id.tv_state).setTextColor(Color.parseColor("#00aa65"))
                    holder.itemView.findViewById<TextView>(R.id.tv_dui_huan).isSelected = true
                    holder.itemView.findViewById<TextView>(R.id.tv_dui_huan).click {
                        GoodsDetailsActivity.open(context,item.id,4)
                    }
                }else{
                    // Rows are recycled, so this empty handler replaces one a previous affordable
                    // item may have set; without it the button could still open another good's
                    // details.
                    holder.itemView.findViewById<TextView>(R.id.tv_dui_huan).click {

                    }
                    holder.itemView.findViewById<TextView>(R.id.tv_dui_huan).isSelected = false
                    holder.itemView.findViewById<TextView>(R.id.tv_state).setTextColor(Color.parseColor("#e35225"))
                }
            }

        }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    private fun fetch(){
        // The request runs on the io scheduler and its result is delivered on the main thread; the
        // subscription goes into composite.
        composite.add(api.appIngoodIndex()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (NetCheckUtils.checkSucceed(requireContext(), it)) {
                    requireView().findViewById<TextView>(R.id.tv_ji_fen).text = it.data!!.points.toString()
                    // Stored before setList so that rows bound from the new list compare against
                    // this balance and not the old one.
                    myPoints = it.data!!.points
                    adapter.setList(it.data!!.goods)
                }
            },{
                NetCheckUtils.errorWithToastCloseLoading(requireContext(),it)
            })
        )
    }

    override fun initListener() {

    }

    override fun lazyLoad() {
    }

    override fun start() {
    }
}
