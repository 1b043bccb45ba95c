/*
 * Shows a short list of one goods item's comments inside a larger screen, with a link to the full
 * list in CommentListActivity. initData builds the adapter and attaches it together with an
 * empty-state view. The host then passes the comments and the goods id through setAdapterData,
 * which fills the list and shows the more-comments link only when there are at least five.
 * setAdapterData needs initData to have run first.
 */
package com.galrolor.agriculture.ui.store.goods

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.entity.QuestionDetailEntity
import com.galrolor.agriculture.utils.NotDataView
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.picture.GridUrlImageAdapter
import com.galrolor.agriculture.utils.picture.MyGridSpacingItemDecoration
import de.hdodenhof.circleimageview.CircleImageView

class GoodsCommentFragment : BaseFragment() {

    /**
     * Assigned in initReply; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.fragment_goods_re_view

    override fun lazyLoad() {
    }

    override fun initView() {
    }

    override fun initData() {
        initReply()
    }

    override fun initListener() {
    }

    private fun initReply() {
        // Unlike in CommentListActivity, names are shown without an expert marking, and the list
        // stays empty until setAdapterData supplies data.
        adapter = object : BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>(R.layout.item_issue_reply) {
            override fun convert(holder: BaseViewHolder, item: QuestionDetailEntity.Comment) {
                Glide.with(context).load(item.avatar).into(holder.itemView.findViewById<CircleImageView>(R.id.img))
                holder.setText(R.id.name, item.name)
                holder.setText(R.id.time, item.add_time)
                holder.setText(R.id.content, item.content)
                if (PublicUtils.isNotEmpty(item.images)) {
                    val adapter = GridUrlImageAdapter(requireContext())
                    adapter.setList(item.images)
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).adapter = adapter
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).layoutManager = GridLayoutManager(context, 4)
                    // Added only once per reused view so the spacing does not stack across binds;
                    // clearing the adapter in the else branch likewise keeps a reused row from
                    // showing another comment's pictures.
                    if (holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).itemDecorationCount == 0) {
                        holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).addItemDecoration(MyGridSpacingItemDecoration(4, 10, 10, false))
                    }
                } else {
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic).adapter = null
                }
            }
        }
        // Requires the fragment's view to exist when initData runs, otherwise the !! throws.
        view?.findViewById<RecyclerView>(R.id.recycler_issue_reply)!!.adapter = adapter
        adapter.setEmptyView(NotDataView.getNotDataView(requireContext(), R.drawable.no_data, "暂无数据"))
    }

    fun setAdapterData(list: List<QuestionDetailEntity.Comment>, goodsId: Int) {
        adapter.setList(list)
        // With five or more comments, offer the link to the full comment list
        if (adapter.data.size >= 5) {
            view?.findViewById<LinearLayoutCompat>(R.id.ll_more_comment)!!.visibility = View.VISIBLE
            // The listener is replaced on each call, so a click opens the full list for the
            // goodsId from the latest call.
            view?.findViewById<LinearLayoutCompat>(R.id.ll_more_comment)?.click {
                CommentListActivity.open(requireContext(), goodsId)
            }
        } else {
            // Fewer than five comments, including none, hide the link; with none, the empty view
            // is shown instead.
            view?.findViewById<LinearLayoutCompat>(R.id.ll_more_comment)!!.visibility = View.GONE
        }
    }
}
