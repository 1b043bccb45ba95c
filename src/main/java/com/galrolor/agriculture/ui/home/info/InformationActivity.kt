/*
 * Shows an information home screen. On data init, one index request loads both category navigation
 * entries and information items. When the response passes the success check, two new list adapters
 * are built from it. Tapping a category opens its list screen with the category id and name.
 * Tapping an item opens its details screen by id.
 */
package com.galrolor.agriculture.ui.home.info

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.Classify
import com.galrolor.agriculture.entity.Information
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_information.*

class InformationActivity : BaseActivity() {

    override fun initView() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_information
    }

    override fun initData() {
         fetch()
    }


    override fun initListener() {
        // The title bar's left button just closes this screen.
        title_bar.leftImageButton.click {
            finish()
        }
    }


    // Assigned only in initNavi, which runs only after a successful fetch, so reading it earlier
    // throws UninitializedPropertyAccessException.
    private lateinit var naviAdapter: BaseQuickAdapter<Classify, BaseViewHolder>

    /**
     * 分类导航
     */
    private fun initNavi(classifys: ArrayList<Classify>) {
        naviAdapter = object : BaseQuickAdapter<Classify, BaseViewHolder>(R.layout.item_navi, classifys) {
            override fun convert(holder: BaseViewHolder, item: Classify) {
                // The image URL is the client's baseUrl joined directly to the relative images
                // path. A failed load falls back to icon23.
                Glide.with(this@InformationActivity)
                    .load(RetrofitClient.baseUrl + item.images)
                    .apply(Const.ROUND_5)
                    .centerCrop()
                    .error(R.drawable.icon23)
                    .into(holder.itemView.findViewById<ImageView>(R.id.img_image))
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.cla_name
                holder.itemView.setOnClickListener {
                    // The category's id and name are both passed, so the list screen can query and
                    // title itself.
                    InformationListActivity.open(context, item.id,item.cla_name)
                }
            }

        }
        recycler_navi.adapter = naviAdapter
    }


    // Like naviAdapter, this is only set after a successful fetch.
    private lateinit var infoAdapter: BaseQuickAdapter<Information, BaseViewHolder>

    /**
     *  信息列表
     */
    private fun initInformationAdapter(informations: ArrayList<Information>) {
        infoAdapter = object : BaseQuickAdapter<Information, BaseViewHolder>(R.layout.item_information, informations) {
            override fun convert(holder: BaseViewHolder, item: Information) {
                // The check guards the images[0] access. Only the first image is ever shown.
                if(PublicUtils.isNotEmpty(item.images)){
                    Glide.with(this@InformationActivity)
                        .load(RetrofitClient.baseUrl + item.images[0])
                        .apply(Const.ROUND_5)
                        .centerCrop()
                        .error(R.drawable.icon23)
                        .into(holder.itemView.findViewById<ImageView>(R.id.info_image))
                } else {
                    // Rows are recycled, so clearing stops a row without images from keeping the
                    // previous item's picture.
                    Glide.with(this@InformationActivity).clear(holder.itemView.findViewById<ImageView>(R.id.info_image))
                }
                holder.setText(R.id.info_title, item.title)
                holder.setText(R.id.info_content, item.content)
                holder.itemView.setOnClickListener {
                    InformationDetailsActivity.open(this@InformationActivity,item.id)
                }
            }

        }
        recycler_page.adapter = infoAdapter
    }


    private fun fetch() {
        // A loading dialog is shown before the request. The error path closes it through
        // errorWithToastCloseLoading.
        showDialog(getString(R.string.fetch_data))
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // adapters touch views. The subscription is kept in composite.
        composite.add(api.infoIndex()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // If checkSucceed returns false, no adapters are built and both lists stay empty.
                if(NetCheckUtils.checkSucceed(this, it)){
                    initNavi(it.data.classify)
                    initInformationAdapter(it.data.informations)
                }
            },{
                // A network or parsing failure ends here instead of reaching the success branch.
                NetCheckUtils.errorWithToastCloseLoading(this, it)
            })
        )
    }
}
