/*
 * Shows one case's detail from a single request that loads the HTML body into a web view, fills
 * the reply list, shows or hides a linked goods card and sets up the bottom menu. The case id
 * comes in as the "id" intent extra set by open, and every fetch reads it again. The response
 * handler writes to the reply adapter that initView builds, so that adapter must exist before a
 * response arrives. Each bottom-menu action calls fetch again, so the whole page, counts included,
 * reloads after a comment, like or collect.
 */
package com.galrolor.agriculture.ui.home.example

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.entity.QuestionDetailEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.NotDataView
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.view.MyBottomMenuView
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_example_details.*

import org.jetbrains.anko.startActivity

class ExampleDetailsActivity : BaseActivity() {

    /**
     * Assigned in initReply and read in fetch's success handler; touching it before initReply runs
     * throws, since it is lateinit.
     */
    private lateinit var adapter: BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>

    companion object {
        // Passes the case id under the key "id", the same key fetch reads back.
        fun open(context: Context, id: String) {
            context.startActivity<ExampleDetailsActivity>("id" to id)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_example_details
    }

    override fun initData() {
        fetch()
    }

    override fun initView() {
        initReply()
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
    }

    private fun initReply() {

        adapter = object :
            BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>(R.layout.item_issue_reply) {
            override fun convert(helper: BaseViewHolder, item: QuestionDetailEntity.Comment) {
                Glide.with(this@ExampleDetailsActivity).load(item.avatar).into(helper.itemView.findViewById<CircleImageView>(R.id.img))
                helper.setText(R.id.time, item.add_time)
                helper.setText(R.id.content, item.comments)
                // An m_type of 1 gets color text6 and a fixed suffix after the name, and any other
                // value gets black_33 and the bare name. Both branches set the color because rows
                // are recycled and would otherwise keep the previous item's color.
                if (item.m_type == 1) {
                    helper.itemView.findViewById<TextView>(R.id.tilte).setTextColor(
                        ContextCompat.getColor(context, R.color.text6)
                    )
                    helper.setText(R.id.tilte, "${item.name} (专家)")
                } else {
                    helper.itemView.findViewById<TextView>(R.id.tilte).setTextColor(
                        ContextCompat.getColor(context, R.color.black_33)
                    )
                    helper.setText(R.id.tilte, item.name)
                }
            }
        }
        recycler_issue_reply.adapter = adapter
    }

    fun fetch() {

        // The loading dialog opens before the request, and on failure errorWithToastCloseLoading
        // closes it.
        showDialog(getString(R.string.fetch_data))

        // The request runs on the IO scheduler and results arrive on the main thread, where views
        // may be touched. The subscription is held in composite.
        composite.add(
            api.caseDetail(intent.getStringExtra("id").toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {

                        PublicUtils.loadDataWith(web_view,it.data.detail.content)

                        // With no comments, the list shows a placeholder view instead of rows.
                        if (PublicUtils.isNotEmpty(it.data.comments)) {
                            adapter.setList(it.data.comments)
                        } else {
                            adapter.setEmptyView(NotDataView.getNotDataView(this, R.drawable.no_data, "暂无数据"))
                        }

                        // The goods card appears only when the response carries a goods entry. Its
                        // image path is relative, so baseUrl is prefixed, and icon23 shows if
                        // loading fails.
                        if (PublicUtils.isNotEmpty(it.data.good)) {
                            Glide.with(this)
                                .load(RetrofitClient.baseUrl + it.data.good.fen_image)
                                .centerCrop()
                                .error(R.drawable.icon23)
                                .into(goods_img)
                            tv_title.text = it.data.good.g_name
                            tv_price.text = it.data.good.price
                            tv_old_price.text = "${it.data.good.market_price}金象币"
                            tv_sale.text = "已售${it.data.good.sales}"
                            // The click parameter is ignored, so it inside this lambda still
                            // refers to the response, and the goods id is taken from that.
                            ll_goods.click { _ ->
                                GoodsDetailsActivity.open(
                                    this,
                                    it.data.good.id,
                                    0
                                )
                            }
                            ll_goods.visibility = View.VISIBLE
                        } else {
                            ll_goods.visibility = View.GONE
                        }

                        // Hands the bottom menu this detail's id with its like and collect flags
                        // and counts, plus composite.
                        bottom_menu.initData(
                            this,
                            composite,
                            0,
                            it.data.detail.id,
                            it.data.is_zan,
                            it.data.zan_counts,
                            it.data.is_collect,
                            it.data.collect_counts,
                            object : MyBottomMenuView.OnUpdateData {
                                // Each callback refetches the whole detail instead of patching
                                // local state, so new counts and replies come from the server.
                                override fun onComment() {
                                    fetch()
                                }

                                override fun onDianZan() {
                                    fetch()
                                }

                                override fun onShouChang() {
                                    fetch()
                                }

                            })

                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }
}
