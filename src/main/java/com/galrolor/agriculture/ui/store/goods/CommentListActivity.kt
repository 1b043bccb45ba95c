/*
 * Shows a paged list of all comments for one goods item, opened through open() with the item's id.
 * initData reads the id from the intent, and each page is then requested from the inherited api
 * with that id and the page number. Successful responses go to onLoadFinish, while the inherited
 * adapter draws each comment with its avatar, time, text, an expert marking and an optional
 * four-column picture grid. A failed request stops both the refresh and load-more indicators and
 * reports the error.
 */
package com.galrolor.agriculture.ui.store.goods

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.entity.QuestionDetailEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.picture.GridUrlImageAdapter
import com.galrolor.agriculture.utils.picture.MyGridSpacingItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity

class CommentListActivity : BasePageActivity<QuestionDetailEntity.Comment>() {

    companion object {
        /**
         * The extra key "id" must match the key read in initData, or goodsId falls back to 0.
         */
        fun open(context: Context, id: Int) {
            context.startActivity<CommentListActivity>("id" to id)
        }
    }

    /**
     * Set once in initData and sent with every page request; it is 0 when the launching intent
     * carries no id.
     */
    private var goodsId: Int = 0

    override fun layoutId(): Int {
        return R.layout.activity_comment_list
    }

    override fun initData() {
        goodsId = intent.getIntExtra("id", 0)
    }

    override fun initView() {
        // The adapter is built over the inherited datas list. Rows are recycled, so each branch
        // below sets both the text colour and the picture grid, and no state from an earlier
        // comment carries over.
        adapter = object : BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>(R.layout.item_issue_reply, datas) {
            override fun convert(holder: BaseViewHolder, item: QuestionDetailEntity.Comment) {
                Glide.with(context).load(item.avatar).into(holder.itemView.findViewById<CircleImageView>(R.id.img))
                holder.setText(R.id.time, item.add_time)
                holder.setText(R.id.content, item.content)
                // m_type 1 marks an expert reply
                if (item.m_type == 1) {
                    // Expert rows get the text6 colour on the tilte view and a suffix on the name;
                    // the else branch restores black_33 for recycled rows.
                    holder.itemView.findViewById<TextView>(R.id.tilte).setTextColor(ContextCompat.getColor(context, R.color.text6))
                    holder.setText(R.id.name, item.name + " (专家)")
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tilte).setTextColor(ContextCompat.getColor(context, R.color.black_33))
                    holder.setText(R.id.name, item.name)
                }
                if (PublicUtils.isNotEmpty(item.images)) {
                    val adapter = GridUrlImageAdapter(this@CommentListActivity)
                    adapter.setList(item.images)
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).adapter = adapter
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).layoutManager = GridLayoutManager(context, 4)
                    // The decoration is added only on a holder's first bind, because the view is
                    // reused and adding it on every bind would stack the spacing.
                    if (holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).itemDecorationCount == 0) {
                        holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).addItemDecoration(MyGridSpacingItemDecoration(4, 10, 10, false))
                    }
                } else {
                    // Clearing the adapter stops a recycled row from still showing another
                    // comment's pictures.
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).adapter = null
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click { finish() }
    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // Only pageNow is sent. The call runs on the io scheduler and its result arrives on the
        // main thread, and the subscription is kept in composite.
        composite.add(
                api.appAllComments(goodsId, pageNow)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            if (NetCheckUtils.checkSucceed(this@CommentListActivity, response)) {
                                onLoadFinish(response.data)
                            }
                        }, {
                            // Both indicators are finished because the failing request may have
                            // been either a refresh or a load-more.
                            findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishLoadMore()
                            findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishRefresh()
                            NetCheckUtils.errorWithToastCloseLoading(this@CommentListActivity, it)
                        })
        )
    }
}
