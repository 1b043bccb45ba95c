/*
 * Lets the user pick a branch from a paged, searchable list and returns the choice to the calling
 * activity. initView installs the adapter over the base class's datas and wires the search field.
 * fetchPage asks the API for one page filtered by the current search text and gives the result to
 * onLoadFinish. A tapped row writes the branch id and name into the activity's intent, sets
 * RESULT_CODE and finishes.
 */
package com.galrolor.agriculture.ui.home.request

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.WangDianEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_branch.*
import org.jetbrains.anko.startActivityForResult

/**
 *   @describe  选择网店分类
 */
class BranchActivity : BasePageActivity<WangDianEntity>() {

    /**
     * Result contract: the picker starts with request code REQUEST_CODE, and a chosen branch comes
     * back with result code RESULT_CODE carrying CLASSIFY_ID and NAME.
     */
    companion object {
        const val CLASSIFY_ID = "classifyId"

        const val NAME = "name"

        fun open(activity: Activity) {
            activity.startActivityForResult<BranchActivity>(Const.REQUEST_CODE)
        }
    }

    /**
     * Glide options shared by every row: corners rounded with a radius of 10 pixels, icon20 shown
     * when loading fails, and the memory cache skipped so each bind loads the image again.
     */
    val ROUND_10 =
            RequestOptions.bitmapTransform(RoundedCorners(10)).error(R.drawable.icon20).skipMemoryCache(true)

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_branch
    }

    override fun initListener() {
        title_bar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
    }

    override fun initView() {
        // The adapter is assigned before setSearch receives the search field.
        initBranch()
        val search_et = findViewById<EditText>(R.id.search_et)
        setSearch(search_et)
    }


    private fun initBranch() {
        adapter = object : BaseQuickAdapter<WangDianEntity, BaseViewHolder>(R.layout.item_branch, datas) {
            override fun convert(holder: BaseViewHolder, item: WangDianEntity) {
                // The image path from the entity is appended to RetrofitClient.baseUrl, so images
                // must hold a path relative to that base.
                Glide.with(this@BranchActivity).load(RetrofitClient.baseUrl + item.images).apply(ROUND_10).into(holder.itemView.findViewById<ImageView>(R.id.images))
                holder.setText(R.id.w_name, item.w_name)
                holder.setText(R.id.address, "地址：" + item.address)

                holder.itemView.click {
                    // The extras go onto the intent that started this activity, and that same
                    // intent is returned. The numeric id travels as a String under CLASSIFY_ID.
                    intent.putExtra(CLASSIFY_ID, item.id.toString())
                    intent.putExtra(NAME, item.w_name)
                    setResult(Const.RESULT_CODE, intent)
                    finish()
                }
            }
        }
        recycler.adapter = adapter
    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // Only pageNow and the trimmed-free search text vary between calls; the first two
        // arguments are fixed literals. The work runs on the IO scheduler and results return on
        // the main thread. The subscription is added to composite so it can be disposed with the
        // activity.
        this.composite.add(api.appWangAll("106", "30", search_et.text.toString(), pageNow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // onLoadFinish runs only when checkSucceed accepts the response, and it shows
                    // no_data when the page is empty. Network errors show a toast and close the
                    // loading indicator.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        onLoadFinish(it.data, R.drawable.no_data)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                }))
    }


    override fun start() {
    }


}
