/*
 * Lists expert questions of one reply type in a paged RecyclerView. newInstance stores the type in
 * the fragment's arguments, and initData copies it into replyType. That value then drives the
 * request in fetchPage and each row's button label and detail link. Successful results go to the
 * base class's onLoadFinish together with a no-data drawable.
 */
package com.galrolor.agriculture.ui.mine.expert

import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageFragment
import com.galrolor.agriculture.entity.ExpertListEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.mine.question.QuestionDetailsActivity
import com.galrolor.agriculture.view.MyMenu
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ReplyFragment: BasePageFragment<ExpertListEntity>() {
    /**
     * Stays 0 until initData copies the argument, so anything that runs earlier treats the list as
     * type 0.
     */
    private var replyType = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_reply
    }

    override fun initListener() {

    }

    override fun initData() {
        arguments?.let {
            if (this.arguments != null) {
                // A bundle without the key also yields 0.
                replyType = arguments!!.getInt("reply_type", 0)
            }
        }
    }

    override fun lazyLoad() {

    }

    override fun start() {

    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): ReplyFragment {
            val fragment = ReplyFragment()
            val bundle = Bundle()
            // This is the key initData reads back, and the framework keeps arguments when the
            // fragment is recreated.
            bundle.putInt("reply_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        initReply()
    }

    private fun initReply() {
        // Rows are bound from the base class's datas list.
        adapter = object : BaseQuickAdapter<ExpertListEntity, BaseViewHolder>(
            R.layout.item_reply,
            datas
        ) {
            override fun convert(
                holder: BaseViewHolder,
                expertReply: ExpertListEntity
            ) {
                // Type 0 rows get the first label and any other type gets the second, so
                // newInstance(1) shows the second label on every row.
                if (replyType == 0){
                    holder.itemView.findViewById<Button>(R.id.btn_solve).text = "解答"
                }else{
                    holder.itemView.findViewById<Button>(R.id.btn_solve).text = "详情"
                }
                holder.setText(R.id.tv_title, expertReply.w_title)
                holder.setText(R.id.tv_content, expertReply.describe)
                holder.itemView.findViewById<MyMenu>(R.id.add_time).setEndText(expertReply.add_time)
                holder.itemView.findViewById<MyMenu>(R.id.address).setEndText(expertReply.address)
                holder.itemView.findViewById<MyMenu>(R.id.name).setEndText(expertReply.name)
                holder.itemView.findViewById<MyMenu>(R.id.b_name).setEndText(expertReply.b_name)
                holder.itemView.findViewById<MyMenu>(R.id.a_name).setEndText(expertReply.a_name)
                holder.itemView.findViewById<Button>(R.id.btn_solve).setOnClickListener {
                    // Passes replyType along with the row's id to the details screen.
                    QuestionDetailsActivity.open(context,replyType,expertReply.id)
                }
            }
        }
        // requireView needs the fragment's view to exist, so initReply must run after the layout
        // is inflated.
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // The request runs on the io scheduler, its result is handled on the main thread, and the
        // subscription is kept in composite.
        composite.add(api.expertList(replyType, page = pageNow)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Rows are passed on only if checkSucceed accepts the response; a thrown error
                // goes to the second callback instead.
                if (NetCheckUtils.checkSucceed(requireActivity(), it)) {
                    onLoadFinish(it.data, com.galrolor.agriculture.R.drawable.no_data)
                }
            }, {
                NetCheckUtils.errorWithToastCloseLoading(requireActivity(), it)
            })
        )
    }
}
