/*
 * Shows a flash-sale screen with a row of hourly time slots and a list of goods for the slot that
 * is picked. fetchPage loads a banner and the slots, checks the slot whose up_time matches the
 * current hour (or the first slot) and gives the slots to adapterTime. When adapterTime binds the
 * checked slot, it sets isCurHour and puts that slot's goods into the page adapter. isCurHour then
 * decides whether each goods button is selected and opens the details screen. A Timer started in
 * initData rechecks the hour every second, and onDestroy cancels it.
 */
package com.galrolor.agriculture.ui.store

import android.graphics.Color
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.entity.MiaoShaBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.utils.NotDataView
import com.galrolor.agriculture.utils.PublicUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class MiaoShaActivity : BasePageActivity<MiaoShaBean.Good>(){
    private lateinit var adapterTime: BaseQuickAdapter<MiaoShaBean.Time, BaseViewHolder>
    /**
     * Set while binding the checked slot, and true only when that slot's up_time equals curHour.
     * Goods rows read it, so it must be set before those rows are bound.
     */
    var isCurHour = false
    /**
     * Hour of the device clock, 0 to 23, read when the activity is created and then kept up to
     * date by the timer.
     */
    var curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    private lateinit var timer:Timer
    override fun initData() {
        timer = Timer()
        // Once a second, when the hour changes, select the time slot of the new hour
        timer.schedule(object:TimerTask(){
            override fun run() {
                runOnUiThread {
                    if(curHour!=Calendar.getInstance().get(Calendar.HOUR_OF_DAY)){
                        curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        // The slot that was on has ended; a slot of the new hour turns it on again.
                        isCurHour = false
                        // Every slot is unchecked, and the list is scrolled only when a slot's
                        // up_time equals the new hour. Both lists are redrawn either way.
                        for (i in 0..adapterTime.data.size-1){
                            adapterTime.data[i].isCheck = false
                            if(adapterTime.data[i].up_time==curHour){
                                adapterTime.data[i].isCheck = true
                                findViewById<RecyclerView>(R.id.recycler_time).scrollToPosition(i)
                            }
                        }
                        // Redrawing the slots rebinds the checked slot, which sets isCurHour again
                        // and reloads its goods before the goods buttons are redrawn.
                        adapterTime.notifyDataSetChanged()
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        },1000,1000)
    }

    override fun layoutId(): Int {
        return R.layout.activity_miao_sha
    }

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableRefresh(false)
        // Binds one goods row; the image path from the server is added to RetrofitClient.baseUrl.
        initAdapter(findViewById<RecyclerView>(R.id.recycler),R.layout.item_miao_sha){holder,item->
            Glide.with(this@MiaoShaActivity).load(RetrofitClient.baseUrl+item.first_image).into(holder.itemView.findViewById<ImageView>(R.id.img_goods))
            holder.setText(R.id.tv_name,item.g_name)
            holder.setText(R.id.tv_market_price,"${item.market_price}金象币")
            holder.setText(R.id.tv_mar_price,item.seckill_price.toString())
            holder.setText(R.id.tv_xian_liang,"限量："+item.stock+"件")
            holder.setText(R.id.tv_bi_li,item.sale_bili.toString()+"%")
            // sale_bili is used directly as the bar's progress, with animation.
            holder.itemView.findViewById<ProgressBar>(R.id.progress).setProgress(item.sale_bili,true)
            // The button looks active only while the shown slot is the current hour.
            holder.itemView.findViewById<TextView>(R.id.tv_ping_tuan).isSelected = isCurHour
            holder.itemView.findViewById<TextView>(R.id.tv_ping_tuan).click {
                // Taps outside the current hour do nothing.
                if(isCurHour){
                    GoodsDetailsActivity.open(this@MiaoShaActivity,item.id,2)
                }
            }
        }
        adapterTime = object : BaseQuickAdapter<MiaoShaBean.Time, BaseViewHolder>(R.layout.item_miao_sha_time){
            override fun convert(holder: BaseViewHolder, item: MiaoShaBean.Time) {
                holder.setText(R.id.tv_time,"${item.up_time}:00")
                // With curHour 14, a slot at 10 gets the ended label, one at 14 the running label
                // and one at 20 the upcoming label.
                if(item.up_time<curHour){
                    holder.setText(R.id.tv_state,"已结束")
                }else if(item.up_time==curHour){
                    holder.setText(R.id.tv_state,"正在开始")
                }else{
                    holder.setText(R.id.tv_state,"即将开始")
                }
                // Binding is where the goods list changes, so any rebind of the checked slot, for
                // example after scrolling back to it, calls setList again.
                if(item.isCheck){
                    isCurHour = item.up_time==curHour
                    adapter.setList(item.goods)
                    holder.setBackgroundColor(R.id.ll_time,Color.parseColor("#FE5A00"))
                    holder.setTextColor(R.id.tv_time,Color.parseColor("#FFFFFF"))
                    holder.setTextColor(R.id.tv_state,Color.parseColor("#FFFFFF"))
                }else{
                    holder.setBackgroundColor(R.id.ll_time,Color.parseColor("#D5B084"))
                    holder.setTextColor(R.id.tv_time,Color.parseColor("#c58e67"))
                    holder.setTextColor(R.id.tv_state,Color.parseColor("#c58e67"))
                }
                // The listener is set again on every bind and reads layoutPosition at tap time, so
                // it points at the row's current position.
                holder.itemView.click {
                    for (i in 0..data.size-1){
                        data[i].isCheck = false
                    }
                    // After a tap exactly one slot is checked, and the full redraw loads its
                    // goods.
                    data.get(holder.layoutPosition).isCheck = true
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_time).adapter = adapterTime
        showDialog(getString(R.string.fetch_data))
        // The only data load, since refresh and load-more are turned off above.
        fetchPage()
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click {
            finish()
        }
    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // Work runs on the io scheduler and the result is handled on the main thread; keeping the
        // subscription in composite lets the base class dispose of it.
        composite.add(api.wxSeckill().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
            if(NetCheckUtils.checkSucceed(this,it)){
                if(PublicUtils.isNotEmpty(it.data.banar)){
                    Glide.with(this@MiaoShaActivity).load(RetrofitClient.baseUrl+it.data.banar.get(0).b_image).into(findViewById<ImageView>(R.id.img_banner))
                }
                if(PublicUtils.isNotEmpty(it.data.times)){
                    // With no matching hour the first slot is checked, and if hours repeat the
                    // last match wins. For example, times [10, 14, 20] with curHour 14 gives 1,
                    // while curHour 3 gives 0 with isCurHour false.
                    var curIndex = 0
                    for(i in 0..it.data.times.size-1){
                        if(curHour==it.data.times.get(i).up_time){
                            curIndex = i
                        }
                    }
                    it.data.times.get(curIndex).isCheck = true
                    adapterTime.setList(it.data.times)
                    findViewById<RecyclerView>(R.id.recycler_time).scrollToPosition(curIndex)
                }else{
                    // The empty view appears only when there are no slots; the banner is still
                    // loaded above.
                    adapter.setEmptyView(NotDataView.getNotDataView(this@MiaoShaActivity,R.drawable.no_data,"暂无数据"))
                }
            }
        },{
            // Network or parse errors go to NetCheckUtils, which is given the activity to show a
            // toast and close the loading dialog.
            NetCheckUtils.errorWithToastCloseLoading(this@MiaoShaActivity,it)
        }))


    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so they don't keep posting UI updates to a destroyed activity.
        timer.cancel()
    }
}
