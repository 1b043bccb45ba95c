/*
 * Shows a paged list of information items for one category, chosen by the "id", "title" and "type"
 * intent extras. The base page activity calls fetchPage with a page number, and the page that
 * classifyInfo returns is passed to onLoadFinish. The adapter built in initView draws the base
 * class's datas list. Each row loads its first image or clears the image view, and tapping a row
 * opens InformationDetailsActivity for that item.
 */
package com.galrolor.agriculture.ui.home.info

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.Information
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_information_list.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class InformationListActivity : BasePageActivity<Information>() {

    companion object {
        /**
         * The extras are read back under the same keys by initData and initListener. type defaults
         * to 0 here and in initData, so both give the same value when it is left out.
         */
        fun open(
            context: Context,
            id: String,
            title: String,
            type: Int = 0
        ) {
            context.startActivity<InformationListActivity>("id" to id, "title" to title, "type" to type)
        }
    }

    private var id: String = ""
    private var type: Int =0

    /**
     * The category id is read from the intent on every call rather than from the id field. type is
     * whatever initData stored, which is 0 before initData has run.
     */
    override fun fetchPage(pageNow: Int, pageSize: Int) {
        composite.add(
            api.classifyInfo(intent.getStringExtra("id").toString(),pageNow,type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only a successful response reaches onLoadFinish. A failed check adds nothing
                    // to the list.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        onLoadFinish(it.data)
                    }
                }, {
                    // A network error shows a toast and closes the loading dialog instead of
                    // adding rows.
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    override fun layoutId(): Int =R.layout.activity_information_list

    override fun initData() {
        id = intent.getStringExtra("id").toString()
        type= intent.getIntExtra("type",0)
    }

    override fun initView() {
        adapter = object : BaseQuickAdapter<Information, BaseViewHolder>(
            R.layout.item_information,
            datas
        ) {
            override fun convert(helper: BaseViewHolder, item: Information) {
                // Only the first entry of images is loaded, appended to baseUrl. A load failure
                // shows icon23.
                if(PublicUtils.isNotEmpty(item.images)) {
                    Glide.with(this@InformationListActivity)
                        .load(RetrofitClient.baseUrl + item.images[0])
                        .apply(Const.ROUND_5)
                        .centerCrop()
                        .error(R.drawable.icon23)
                        .into(helper.itemView.find<ImageView>(R.id.info_image))
                } else {
                    // Rows are recycled, so an item with no images clears the view. Otherwise it
                    // would keep the picture of an earlier item.
                    Glide.with(this@InformationListActivity).clear(helper.itemView.find<ImageView>(R.id.info_image))
                }
                helper.setText(R.id.info_title, item.title)
                helper.setText(R.id.info_text, item.content)
                // The listener is set again on every bind so that it always opens the item
                // currently shown in the row.
                helper.itemView.setOnClickListener {
                    InformationDetailsActivity.open(this@InformationListActivity, item.id)
                }
            }
        }
        recycler.adapter = adapter
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
        // A missing "title" extra is null, and toString turns it into the text "null".
        title_bar.centerTextView.text=intent.getStringExtra("title").toString()
    }
}
