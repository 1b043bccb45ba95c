/*
 * Shows a refreshable list of the user's registered activities, each row opening its detail screen
 * when tapped. BasePageActivity drives loading: it calls fetchPage, and this class hands the
 * results back through onLoadFinish. initAdapter binds each WxMyActivityBean to an
 * item_information row.
 */
package com.galrolor.agriculture.ui.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.WxMyActivityBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.home.info.InformationDetailsActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class BaoMingActivity : BasePageActivity<WxMyActivityBean>(){
    override fun layoutId(): Int {
        return R.layout.activity_bao_ming
    }

    override fun initView() {
        initAdapter(findViewById<RecyclerView>(R.id.recycler), R.layout.item_information) {viewHolder, item ->
            if (PublicUtils.isNotEmpty(item.images)){
                Glide.with(this)
                    .load(RetrofitClient.baseUrl+item.images[0])
                    .apply(Const.ROUND_5)
                    .centerCrop()
                    .error(R.drawable.icon23)
                    .into(viewHolder.itemView.findViewById<ImageView>(R.id.info_image))
            } else {
                // Clearing the image stops a recycled row from still showing the previous item's
                // picture.
                Glide.with(this).clear(viewHolder.itemView.findViewById<ImageView>(R.id.info_image))
            }
            viewHolder.setText(R.id.info_title,item.title)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
            viewHolder.setText(R.id.tv_time,"报名时间："+item.add_time)
            viewHolder.setText(R.id.info_txt,item.content)
            viewHolder.itemView.setOnClickListener {
                // The detail screen takes the id as a string, so info_id is converted here.
                InformationDetailsActivity.open(this,item.info_id.toString())
            }
        }
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).apply {
            // With load-more off, only a refresh leads to a fetchPage call.
            setEnableLoadMore(false)
        }
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click {finish()}
    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // The page arguments are not passed to the request.
        composite.add(
            api.wxMyActivity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // If the check fails, onLoadFinish is not called, so the list keeps what it
                    // had.
                    if (NetCheckUtils.checkSucceed(this,it)){
                        onLoadFinish(it.data)
                    }
                },{
                    // Network errors go to this shared handler rather than to onLoadFinish.
                    NetCheckUtils.errorWithToastCloseLoading(this,it)
                }))
    }
}
