/*
 * Shows one information item loaded by the "id" intent extra: its HTML body, a comment list, an
 * optional linked goods card and an optional sign-up section, plus a bottom like/collect/comment
 * menu. fetch fills every section from a single response. It runs again after joining and after
 * each bottom-menu callback, so after those actions the screen is rebuilt from the server response
 * rather than patched locally. Every request is added to the inherited composite and shows a
 * loading dialog first. The adapter is lateinit, so initReply must have run before any fetch
 * response is handled.
 */
package com.galrolor.agriculture.ui.home.info

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.entity.QuestionDetailEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.utils.NotDataView
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.view.MyBottomMenuView
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_information_details.*
import org.jetbrains.anko.startActivity

class InformationDetailsActivity : BaseActivity() {

    /**
     * Comment list adapter, created once in initReply and refilled by fetch through setList.
     */
    private lateinit var adapter: BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>

    override fun layoutId(): Int = R.layout.activity_information_details

    override fun initData() {
        //请求网络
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
        // Passing null as the initial data starts the list empty until the first response arrives.
        adapter = object : BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>(
            R.layout.item_issue_reply, null
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseViewHolder, item: QuestionDetailEntity.Comment) {
                //加载图片
                Glide.with(this@InformationDetailsActivity).load(item.avatar)
                    .into(holder.itemView.findViewById<CircleImageView>(R.id.img))
                holder.setText(R.id.time, item.add_time)
                holder.setText(R.id.content, item.comments)
                // m_type 1 marks an expert reply: the name gets the " (专家)" suffix and the tilte
                // view uses text6. Any other value uses black_33 and the plain name.
                if (item.m_type == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tilte)
                        .setTextColor(ContextCompat.getColor(context, R.color.text6))
                    holder.setText(R.id.name, item.name + " (专家)")
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tilte)
                        .setTextColor(ContextCompat.getColor(context, R.color.black_33))
                    holder.setText(R.id.name, item.name)
                }
            }
        }
        recycler_issue_reply.adapter = adapter
    }

    /**
     * Loads the detail for the intent's id and redraws every section. If the extra is missing,
     * toString on null sends the literal text "null" as the id.
     */
    fun fetch() {
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api.infoDetail(intent.getStringExtra("id").toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // When point_status is 1, a points dialog is shown with user_point.
                        if (it.data.point_status == 1) {
                            PublicDialog.dialogIntegral(this, it.data.user_point)
                        }
                        PublicUtils.loadDataWith(web_view, it.data.detail.content)
                        // An empty or absent comment list shows the no-data placeholder instead of
                        // rows.
                        if (PublicUtils.isNotEmpty(it.data.comments)) {
                            adapter.setList(it.data.comments)
                        } else {
                            adapter.setEmptyView(
                                NotDataView.getNotDataView(
                                    this,
                                    R.drawable.no_data,
                                    "暂无数据"
                                )
                            )
                        }
                        if (PublicUtils.isNotEmpty(it.data.good)) {
                            Glide.with(this)
                                .load(RetrofitClient.baseUrl + it.data.good.fen_image)
                                .centerCrop()
                                .error(R.drawable.icon23)
                                .into(findViewById<ImageView>(R.id.goods_img))
                            tv_title.text = it.data.good.g_name
                            tv_price.text = it.data.good.price
                            tv_old_price.text = it.data.good.market_price + "金象币"
                            tv_sale.text = "已售" + it.data.good.sales
                            // The listener captures this response, so it opens the goods id from
                            // the latest fetch.
                            ll_goods.click { _ ->
                                GoodsDetailsActivity.open(this, it.data.good.id, 0)
                            }
                            ll_goods.visibility = View.VISIBLE
                        } else {
                            ll_goods.visibility = View.GONE
                        }

                        if (it.data.detail.is_activity == 1) {
                            ll_bao_ming.visibility = View.VISIBLE
                            tv_people_number.text =
                                it.data.detail.join_numbers.toString()
                            // join_activity 0 means not yet joined, so the button is styled as
                            // active and calls appJoinActivity.
                            if (it.data.detail.join_activity == 0) {
                                tv_bao_ming.text = "立即报名参与"
                                tv_bao_ming.setBackgroundResource(R.drawable.shape_rd25_57)
                                tv_bao_ming.click {
                                    appJoinActivity()
                                }
                            } else {
                                tv_bao_ming.text = "已报名"
                                tv_bao_ming.setBackgroundResource(R.drawable.shape_rd25_gray)
                                // The listener is cleared explicitly because the same view is
                                // reused across fetches. After joining, fetch runs again, and
                                // without this line the earlier listener would still submit.
                                tv_bao_ming.setOnClickListener(null)
                            }
                        } else {
                            ll_bao_ming.visibility = View.GONE
                        }

                        // Re-initialised on every fetch with the current like and collect flags
                        // and counts. Each of the three callbacks simply refetches, so the counts
                        // shown always come from the server.
                        bottom_menu.initData(
                            this,
                            composite,
                            3,
                            it.data.detail.id,
                            it.data.is_zan,
                            it.data.zan_counts,
                            it.data.is_collect,
                            it.data.collect_counts,
                            object : MyBottomMenuView.OnUpdateData {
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

    /**
     * Submits sign-up for the same id, shows the points dialog when point_status is 1, then
     * refetches so the button switches to the joined state.
     */
    fun appJoinActivity() {
        showDialog(getString(R.string.submit_data))
        composite.add(
            api.appJoinActivity(intent.getStringExtra("id").toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        if (it.data.point_status == 1) {
                            PublicDialog.dialogIntegral(this, it.data.user_point)
                        }
                        fetch()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    companion object {
        /**
         * Stores id under the "id" key that fetch and appJoinActivity read back.
         */
        fun open(context: Context, id: String) {
            context.startActivity<InformationDetailsActivity>(
                "id" to id
            )
        }
    }
}
