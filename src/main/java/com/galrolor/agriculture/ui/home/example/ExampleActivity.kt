/*
 * Shows case categories and a list of cases. initView attaches the category adapter, and
 * initData's fetch requests the categories and cases while a loading dialog is shown. On success
 * it copies every category into allClassify and the first six into frontClassify. It then shows
 * the short list, builds the case adapter from the returned cases and wires the more button. The
 * button flips isShowAllClass and swaps the category list and the button label; onBindViewHolder
 * reads the same flag while binding. Tapping a category opens its case list, and tapping a case
 * opens its details.
 */
package com.galrolor.agriculture.ui.home.example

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
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.CaseEntity
import com.galrolor.agriculture.entity.Classify
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ExampleActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_example
    private lateinit var caseAdapter: BaseQuickAdapter<CaseEntity,BaseViewHolder>
    lateinit var naviAdapter: BaseQuickAdapter<Classify,BaseViewHolder>
    var isShowAllClass = false //是否显示全部分类
    var allClassify = ArrayList<Classify>()//全部分类
    var frontClassify = ArrayList<Classify>()//前6分类

    override fun initData() {
        fetch()
    }

    override fun initView() {
        initNavi()
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click { finish() }
    }

    private fun initNavi(){
        naviAdapter = object : BaseQuickAdapter<Classify,BaseViewHolder>(R.layout.item_navi){
            override fun convert(holder: BaseViewHolder, item: Classify) {

                Glide.with(this@ExampleActivity)
                .load(RetrofitClient.baseUrl + item.images)
                .apply(Const.ROUND_5)
                .centerCrop()
                .error(R.drawable.icon23)
                .into(holder.itemView.findViewById<ImageView>(R.id.img_image))
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.w_name

                // Passes the category id and name so the list screen knows which category to show.
                holder.itemView.setOnClickListener {
                    ExampleListActivity.open(context,item.id,item.w_name)
                }
            }

            // When the list is collapsed, positions from 6 on are left unbound, so only the first
            // six rows get data; when it is expanded, every row is bound.
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                if(isShowAllClass){
                    super.onBindViewHolder(holder, position)
                }else{
                    if(position < 6){
                        super.onBindViewHolder(holder, position)
                    }
                }
            }

        }
        findViewById<RecyclerView>(R.id.recycler_navi).adapter = naviAdapter
    }

    /**
     * Creates a new adapter around the given list on each call and attaches it, so it runs only
     * once the case data has arrived rather than in initView.
     */
    private fun initCaseAdapter(caseBean: ArrayList<CaseEntity>){
        caseAdapter = object : BaseQuickAdapter<CaseEntity,BaseViewHolder>(R.layout.item_quality_case,caseBean){
            override fun convert(holder: BaseViewHolder, item: CaseEntity) {
                // Loads the first image when the case has any; otherwise it clears the view so a
                // recycled row does not keep the previous case's picture.
                if (PublicUtils.isNotEmpty(item.images)) {
                    Glide.with(context)
                        .load(RetrofitClient.baseUrl + item.images[0])
                        .into(holder.itemView.findViewById<ImageView>(R.id.image_view))
                } else {
                    Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.image_view))
                }
                holder.setText(R.id.tv_describe, item.content)
                    .setText(R.id.tv_name, item.title)
                holder.itemView.click {
                    ExampleDetailsActivity.open(context, item.id)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_page).adapter = caseAdapter
    }

    private fun fetch(){
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api.caseIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this,it)) {
                        allClassify.addAll(it.data!!.classify)
                        // Counts positions so that only indices 0 to 5 are copied: with 8
                        // categories the first 6 go into frontClassify, and with 4 all 4 do.
                        var flag = 0
                        for(class_item in allClassify){
                            if(flag <= 5){
                                frontClassify.add(class_item)
                            }
                            flag+=1
                        }
                        // The page starts collapsed, matching isShowAllClass being false.
                        naviAdapter.setList(frontClassify)
                        initCaseAdapter(it.data!!.cases)
                        // The handler is set only after a successful response, so the button does
                        // nothing before both category lists are filled.
                        findViewById<Button>(R.id.bt_more).click {
                            // The flag is flipped before setList because onBindViewHolder reads it
                            // while the new list is being bound.
                            isShowAllClass = !isShowAllClass
                            if(isShowAllClass){
                                findViewById<Button>(R.id.bt_more).text = "收起案例"
                                naviAdapter.setList(allClassify)
                            }else{
                                findViewById<Button>(R.id.bt_more).text = "全部案例"
                                naviAdapter.setList(frontClassify)
                            }

                        }
                    }


                },{
                    NetCheckUtils.errorWithToastCloseLoading(this,it)
                })
        )
    }

}
