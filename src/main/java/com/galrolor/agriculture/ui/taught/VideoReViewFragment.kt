/*
 * Shows reply comments in a list, each row with an avatar, a name, a time and the comment text.
 * initData builds the adapter, attaches it to the RecyclerView and sets an empty-state view. The
 * host then fills the rows through setAdapterData.
 */
package com.galrolor.agriculture.ui.taught

import android.annotation.SuppressLint
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.entity.QuestionDetailEntity
import com.galrolor.agriculture.utils.NotDataView

import de.hdodenhof.circleimageview.CircleImageView

class VideoReViewFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_video_re_view

    /**
     * Assigned only in initReply, so setAdapterData must come after initData or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>

    override fun initView() {

    }

    override fun initData() {
        initReply()
    }

    override fun lazyLoad() {
    }

    @SuppressLint("SetTextI18n")
    private fun initReply() {
        adapter = object : BaseQuickAdapter<QuestionDetailEntity.Comment,
                BaseViewHolder>(R.layout.item_issue_reply) {
            override fun convert(holder: BaseViewHolder, item: QuestionDetailEntity.Comment) {
                Glide.with(context).load(item.avatar).into(holder.itemView.findViewById<CircleImageView>(R.id.img))
                // m_type 1 marks an expert. The name then gets color text6 and the suffix " (专家)",
                // so a name X shows as "X (专家)". Any other value keeps the plain name in black_33.
                if (item.m_type == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tilte)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.text6
                            )
                        )
                    holder.setText(R.id.tilte, item.name + " (专家)")
                } else {
                    // The color is set in both branches because rows are recycled. A holder that
                    // last showed an expert would otherwise keep color text6 for an ordinary
                    // reply.
                    holder.itemView.findViewById<TextView>(R.id.tilte)
                        .setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.black_33
                            )
                        )
                    holder.setText(R.id.tilte, item.name)
                }
                holder.setText(R.id.time, item.add_time)
                holder.setText(R.id.content, item.comments)
            }
        }
        // Needs the fragment's view to exist. If view is null, the !! throws NullPointerException.
        view?.findViewById<RecyclerView>(R.id.recycler_issue_reply)!!.adapter = adapter
        // The adapter shows this whenever it holds no rows, including before setAdapterData runs.
        // The three-argument overload keeps the bottom button hidden.
        adapter.setEmptyView(NotDataView.getNotDataView(requireContext(), R.drawable.no_data, "暂无数据"))

    }

    override fun initListener() {

    }

    fun setAdapterData(list: List<QuestionDetailEntity.Comment>) {
        // setList replaces all rows. An empty list brings the empty view back.
        adapter.setList(list)
    }

}
