/*
 * Shows a solution's teacher-guidance content in one shared RecyclerView, filled by whichever
 * public setter the host calls after the fragment's view exists. setZhiBiaoData lists indicator
 * items that open TargetDetailsActivity. setResourceData also reveals the report block, renders
 * the report text in a WebView and lists resource files that open as an image preview or in
 * ZuoWenDetailsActivity. Both setters write to recycler_target, so the later call replaces the
 * earlier adapter and list. The lifecycle hooks are empty, so nothing loads until a setter is
 * called.
 */
package com.galrolor.agriculture.ui.home.report

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.entity.SolveDetailBean
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.file_api29.DonaLoadUtils

/**
 *  @description 解决方案--老师指导文件Fragment
 */
class TargetFragment : BaseFragment() {

    /**
     * Created fresh on each setZhiBiaoData call; reading it before the first call throws, because
     * it is lateinit.
     */
    private lateinit var adapterZhiBiao: BaseQuickAdapter<SolveDetailBean.Zhibiao, BaseViewHolder>
    private lateinit var adapterResource: BaseQuickAdapter<SolveDetailBean.Resource, BaseViewHolder>

    override fun getLayoutId(): Int {
        return R.layout.fragment_target
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun initView() {
    }

    override fun lazyLoad() {
    }

    override fun start() {
    }

    /**
     * Requires the fragment's view to exist, since the RecyclerView lookup uses !! and throws when
     * view is null. The id passed in is sent to TargetDetailsActivity together with each tapped
     * item's own id and value.
     */
    fun setZhiBiaoData(id: Int, datas: ArrayList<SolveDetailBean.Zhibiao>) {
        adapterZhiBiao = object : BaseQuickAdapter<SolveDetailBean.Zhibiao, BaseViewHolder>(R.layout.item_target, null) {
            override fun convert(holder: BaseViewHolder, item: SolveDetailBean.Zhibiao) {
                holder.setText(R.id.tv_label, item.value)
                holder.itemView.setOnClickListener {
                    TargetDetailsActivity.open(context, id, item.id, item.value)
                }
            }
        }
        // The adapter and layout manager are set on the same recycler_target that setResourceData
        // uses, so the last setter called decides what the list shows.
        view?.findViewById<RecyclerView>(R.id.recycler_target)!!.adapter = adapterZhiBiao
        view?.findViewById<RecyclerView>(R.id.recycler_target)!!.layoutManager = LinearLayoutManager(context)
        adapterZhiBiao.setList(datas)
    }

    /**
     * baoGao is rendered into the WebView through PublicUtils.loadDataWith, and the report
     * container is made visible only on this path.
     */
    fun setResourceData(baoGao: String, datas: ArrayList<SolveDetailBean.Resource>) {
        adapterResource = object : BaseQuickAdapter<SolveDetailBean.Resource, BaseViewHolder>(R.layout.item_resource, null) {
            override fun convert(holder: BaseViewHolder, item: SolveDetailBean.Resource) {
                holder.setText(R.id.tv_label, item.name)
                val button = holder.itemView.findViewById<Button>(R.id.bt_download)
                button.click {
                    // The literal comes first in the comparison, so a null temp is sent to the
                    // else branch without throwing. Images open a preview of a one-element list at
                    // index 0.
                    if ("img" == item.temp) {
                        PublicUtils.toOpenPreview(context, arrayListOf(item.url), 0, false)
                    } else {
                        ZuoWenDetailsActivity.open(context, item.url)
                    }
                }
            }
        }

        // Each lookup uses !!, so calling this before the view is created or after it is destroyed
        // throws a NullPointerException.
        view?.findViewById<LinearLayout>(R.id.ll_report)!!.visibility = View.VISIBLE
        PublicUtils.loadDataWith(view?.findViewById<WebView>(R.id.web_view)!!, baoGao)
        view?.findViewById<RecyclerView>(R.id.recycler_target)!!.adapter = adapterResource
        view?.findViewById<RecyclerView>(R.id.recycler_target)!!.layoutManager = LinearLayoutManager(context)
        adapterResource.setList(datas)
    }

    /***
     * 下载文件到本地
     * uploadUrl:下载图片的网络路径
     * */
    private fun xiaZaiWenJian(uploadUrl: String, fileName: String) {
        // 用文件名去掉后缀
        var imgName: String = ""
        // Takes the text before the first dot, so "plan.v2.pdf" gives "plan". An empty name leaves
        // imgName as the empty string that is passed on to the download.
        if (PublicUtils.isNotEmpty(fileName)) {
            val parts = fileName.split(".")
            imgName = parts[0]
        }

        // The cast throws a ClassCastException if the fragment is hosted by an activity that is
        // not a BaseActivity. All three listener callbacks are empty.
        DonaLoadUtils.download(
                context as BaseActivity, uploadUrl,
                object : DonaLoadUtils.DownloadListeners {
                    // 下载成功的操作
                    override fun downloadSuccess() {
                    }

                    // 下载从0-100%的过程
                    override fun changeProgress(progress: Int) {}

                    // 下载文件异常情况的处理method
                    override fun onError(exception: Throwable) {
                    }
                },
                imgName
        )
    }

}
