/*
 * Shows the user's questions in one of two list layouts, chosen by a question type string passed
 * in the fragment arguments. newInstance stores the type, initData reads it into questionType, and
 * initView uses it to build the adapter that binds each QuestionsEntity, so initView relies on
 * initData having run first. fetchPage calls api.mineQuestions with that type and hands successful
 * data to the base class's onLoadFinish on the main thread.
 */
package com.galrolor.agriculture.ui.mine.question

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.base.BasePageFragment
import com.galrolor.agriculture.entity.QuestionsEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.home.inquiry.IssueDetailsActivity
import com.galrolor.agriculture.view.MyMenu
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals

class QuestionFragment : BasePageFragment<QuestionsEntity>() {

    override fun getLayoutId(): Int = R.layout.fragment_question

    /**
     * Null until initData reads the argument; "0" selects the item_reply adapter, and any other
     * value, null included, selects item_issue.
     */
    private var questionType: String? = null

    companion object {
        @JvmStatic
        fun newInstance(questionType: String): QuestionFragment {
            return QuestionFragment().apply {
                // The key "question_type" must match the one initData reads, or questionType stays
                // null.
                arguments = Bundle().apply {
                    putString(
                        "question_type",
                        questionType
                    )
                }
            }
        }
    }

    override fun initData() {
        arguments?.run {
            questionType = getString("question_type")
        }
    }

    override fun initView() {
        initQuestion()
        if (questionType == "0") {
            initTiWenAdapter()
        } else {
            initHuiFuAdapter()
        }
        // Attaches whichever adapter the branch above built; both are built over the same datas
        // list.
        view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // Only pull-to-refresh stays enabled, so fetchPage is reached through refresh rather than
        // through scrolling to the end.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableLoadMore(false)
    }

    private fun initTiWenAdapter() {
        adapter = object : BaseQuickAdapter<QuestionsEntity, BaseViewHolder>(R.layout.item_reply, datas) {
            override fun convert(holder: BaseViewHolder, item: QuestionsEntity) {
                holder.itemView.findViewById<Button>(R.id.btn_solve).setOnClickListener {
                    // In this adapter questionType is "0", so reply_type is the Int 0; id is the
                    // clicked item's id.
                    AnkoInternals.internalStartActivity(
                        context,
                        QuestionDetailsActivity::class.java,
                        arrayOf<Pair<String, Any?>>("reply_type" to questionType?.toInt(), "id" to item.id)
                    )
                }
                // is_read 0 shows the unread label and any other value hides it; both branches set
                // visibility because recycled holders keep the last item's state.
                if (item.is_read == 0){
                    holder.itemView.findViewById<TextView>(R.id.tv_is_read).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_is_read).visibility = View.GONE
                }
                holder.setText(R.id.tv_name, item.w_title)
                holder.setText(R.id.content, item.describe)
                holder.itemView.findViewById<MyMenu>(R.id.address).setEndText(item.address)
                holder.itemView.findViewById<MyMenu>(R.id.add_time).setEndText(item.add_time)
                holder.itemView.findViewById<MyMenu>(R.id.name).setEndText(item.name)
                holder.itemView.findViewById<MyMenu>(R.id.b_name).setEndText(item.b_name)
                holder.itemView.findViewById<MyMenu>(R.id.a_name).setEndText(item.a_name)
            }
        }
    }

    private fun initHuiFuAdapter() {
        adapter = object : BaseQuickAdapter<QuestionsEntity, BaseViewHolder>(
            R.layout.item_issue,
            datas
        ) {
            override fun convert(helper: BaseViewHolder, item: QuestionsEntity) {
                helper.setText(R.id.tv_title, item.w_title)
                helper.setText(R.id.tv_content, item.q_content)
                // The whole row is clickable and passes only the item's id to the details screen.
                helper.itemView.setOnClickListener {
                    IssueDetailsActivity.open(context, item.id)
                }
            }

        }
    }

    private fun initQuestion() {

    }

    override fun initListener() {
    }

    override fun lazyLoad() {
    }

    override fun start() {
    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        // questionType!! depends on the argument set by newInstance; subscribeOn puts the request
        // on the io scheduler wherever it sits in the chain, while observeOn delivers results on
        // the main thread; the subscription is kept in getComposite().
        getComposite().add(api.mineQuestions(questionType!!,"0","0","0")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Data reaches onLoadFinish only when NetCheckUtils accepts the response; thrown
                // errors go to the second callback instead.
                if (NetCheckUtils.checkSucceed(
                        activity as BaseActivity,
                        it
                    )
                ) {
                    onLoadFinish(it.data, R.drawable.no_data)
                }
            }, { errs ->
                NetCheckUtils.errorWithToastCloseLoading(
                    activity as BaseActivity,
                    errs
                )
            })
        )
    }

}
