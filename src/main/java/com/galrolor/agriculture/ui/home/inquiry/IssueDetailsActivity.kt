/*
 * Shows one question, picked by the "id" extra. appQuestionDetail loads the question's title, its
 * HTML content for the web view, the like and collect state for the bottom menu, and the replies
 * list. The bottom menu calls back on comment, like and collect, and each callback runs
 * appQuestionDetail again, so the whole screen is rebuilt from the server after every action.
 * Replies are drawn by the adapter built in initReply, which must exist before any response
 * arrives.
 */
package com.galrolor.agriculture.ui.home.inquiry

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.entity.CommonEntity
import com.galrolor.agriculture.entity.QuestionDetailEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.view.MyBottomMenuView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_issue_details.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class IssueDetailsActivity : BaseActivity() {

    companion object {
        fun open(
                context: Context,
                id: Int
        ) {
            // The id is passed as an Int. initData reads it back with a default of 0 when the
            // extra is missing.
            context.startActivity<IssueDetailsActivity>("id" to id)
        }
    }

    private lateinit var adapter: BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>
    private var id: Int = 0
    private var issueType: String? = null
    private var data = ArrayList<CommonEntity>()
    private var isDianZan: Int = 1
    private var isShouChang: Int = 1

    override fun start() {
    }

    /**
     * The request starts here. Its success callback uses adapter, which initReply assigns from
     * initView.
     */
    override fun initData() {
        id = intent.getIntExtra("id", 0)
        appQuestionDetail()
    }

    override fun initView() {
        initReply()
        tv_status.text = "用户回复"
    }

    override fun initListener() {
        title_bar.setListener { v, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
            }
        }
    }

    private fun initReply() {
        adapter = object : BaseQuickAdapter<QuestionDetailEntity.Comment, BaseViewHolder>(
                R.layout.item_issue_reply
        ) {
            override fun convert(holder: BaseViewHolder, item: QuestionDetailEntity.Comment) {

                // The avatar value is loaded exactly as given, with no base URL prefix.
                Glide.with(this@IssueDetailsActivity).load(item.avatar).into(holder.itemView.find<CircleImageView>(R.id.img))
                holder.setText(R.id.tilte, item.name)
                holder.setText(R.id.time, item.add_time)
                holder.setText(R.id.content, item.comments)

                // An m_type of 1 gets the text6 color and the " (专家)" suffix. Any other value sets
                // black_33 again, which is needed because recycled holders would otherwise keep
                // the expert color. Both branches overwrite the title set above.
                if (item.m_type == 1) {
                    holder.itemView.find<TextView>(R.id.tilte).setTextColor(ContextCompat.getColor(context, R.color.text6))
                    holder.setText(R.id.tilte, item.name+ " (专家)")

                } else {
                    holder.itemView.find<TextView>(R.id.tilte).setTextColor(ContextCompat.getColor(context, R.color.black_33))
                    holder.setText(R.id.tilte, item.name)
                }
            }

        }

        recycler_issue_reply.adapter = adapter

    }

    fun appQuestionDetail() {
        showDialog(getString(R.string.fetch_data))
        // Each call, including every refresh from the bottom menu, shows the dialog again and adds
        // a new subscription to composite.
        composite.add(api.appQuestionDetail(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        tv_title.text = it.data.detail.w_title
                        // bottom_menu is set up again on every response, with 1, the question id,
                        // is_zan, zan_counts, is_collect and collect_counts. Because of this, its
                        // counts always match the latest server data.
                        bottom_menu.initData(this, composite, 1, it.data.detail.id, it.data.is_zan,it.data.zan_counts,it.data.is_collect,it.data.collect_counts,object : MyBottomMenuView.OnUpdateData {
                            override fun onComment() {
                                appQuestionDetail()
                            }

                            override fun onDianZan() {
                                appQuestionDetail()
                            }

                            override fun onShouChang() {
                                appQuestionDetail()
                            }


                        })

                        // The q_content text is rendered in web_view through loadDataWith.
                        PublicUtils.loadDataWith(web_view, it.data.detail.q_content)
                        // setList replaces the replies with the latest comments from the server,
                        // so a refresh never adds the same reply twice.
                        adapter.setList(it.data.comments)
                    }

                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)

                })
        )




    }




    override fun layoutId(): Int = R.layout.activity_issue_details
}
