/*
 * Loads one question with its follow-up answers and lets the user post a reply made of text,
 * pictures, files or a voice recording. open() passes "reply_type" and "id" as extras. initData
 * reads them, initView turns replyType into the request type and builds the answer adapter, and
 * start calls fetch. fetch fills the header views and the answer list, then decides whether the
 * reply bar is shown. The submit button either uploads picList/fileList (state from the base
 * class) before calling submit, or calls submit directly. Each successful submit clears that state
 * and calls fetch again.
 */
package com.galrolor.agriculture.ui.mine.question

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.App
import com.galrolor.agriculture.base.BaseUpLoadActivity
import com.galrolor.agriculture.entity.QuestionDetailsEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.NotDataView
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.picture.GridUrlImageAdapter
import com.galrolor.agriculture.utils.picture.MyGridSpacingItemDecoration
import com.galrolor.agriculture.view.MyBlankTextView
import com.galrolor.agriculture.view.MyMenu
import com.galrolor.agriculture.view.MyRecordView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * @desc 问答-详情
 */
class QuestionDetailsActivity : BaseUpLoadActivity() {
    /**
     * Values for the "reply_type" extra. Of these, only WD_HUI_FU changes the type sent to the
     * detail request.
     */
    companion object {
        //专家待问答
        const val ZJ_DAI_HUI_FU = 0

        //专家已回答
        const val ZJ_YI_HUI_FU = 1

        //问答类型-提问
        const val WD_TI_WEN = 2

        //问答类型-回复
        const val WD_HUI_FU = 3

        /**
         * questionType is passed through unchecked. A value outside 0..3 reaches the else branch
         * in initView and is sent as type 0.
         */
        fun open(context: Context, questionType: Int, id: Int) {
            context.startActivity<QuestionDetailsActivity>(
                //0：专家待回复；1：专家已回复；2：问答-提问；3：问答-追问
                "reply_type" to questionType,
                "id" to id
            )
        }
    }

    /**
     * Assigned only inside fetch, and only when the question has resources.
     */
    private lateinit var questionPicAdapter1: GridUrlImageAdapter
    private lateinit var questionPicAdapter2: GridUrlImageAdapter
    /**
     * Created in initView. fetch calls setList on it, so initView must run before a fetch result
     * arrives.
     */
    private lateinit var questionAdapter: BaseQuickAdapter<QuestionDetailsEntity.Answer, BaseViewHolder>


    //问答类型
    //0：专家待回复；1：专家已回复；2：问答-提问；3：问答-追问
    private var replyType = ZJ_DAI_HUI_FU

    //数据类型
    //追问为1，其余为0
    private var type = ZJ_DAI_HUI_FU

    //id
    private var id = 0

    override fun start() {
        // type is derived from replyType in initView, so the extras must already have been read by
        // initData when that runs.
        fetch() // after initView, which sets type from replyType
    }

    override fun layoutId(): Int {
        return R.layout.activity_question_details
    }

    override fun initView() {
        // Example: reply_type 3 (WD_HUI_FU) gives type 1. Reply_type 0, 1 or 2, or an unknown
        // value such as 7, gives type 0.
        type = when (replyType) {
            ZJ_DAI_HUI_FU -> {
                0
            }

            ZJ_YI_HUI_FU -> {
                0
            }

            WD_TI_WEN -> {
                0
            }

            WD_HUI_FU -> {
                1
            }

            else -> {
                0
            }
        }
        initImageAdapter(findViewById(R.id.recycler_pic2), 3, false, true, 9)
        questionAdapter = object :
            BaseQuickAdapter<QuestionDetailsEntity.Answer, BaseViewHolder>(
                R.layout.item_question,
                null
            ) {
            // Runs for each answer row. Every view is set in both branches, so a recycled holder
            // never keeps another row's text, audio or labels.
            override fun convert(holder: BaseViewHolder, item: QuestionDetailsEntity.Answer) {
                if (PublicUtils.isNotEmpty(item.content)) {
                    holder.itemView.findViewById<MyBlankTextView>(R.id.content)
                        .text = item.content
                } else {
                    holder.itemView.findViewById<MyBlankTextView>(R.id.content).text = ""
                }

                // A new image adapter is built on each bind, so rows never share one picture list.
                val adapter = GridUrlImageAdapter(this@QuestionDetailsActivity)
                adapter.setList(item.resource)
                holder.itemView.findViewById<RecyclerView>(R.id.recycler_pic)
                    .adapter = adapter
                // Audio is loaded from its URL when present. Otherwise clearView resets the
                // recorder view left over from a recycled row.
                if (PublicUtils.isNotEmpty(item.audio)) {
                    holder.itemView.findViewById<MyRecordView>(R.id.record)
                        .initView("type_url", item.audio)
                } else {
                    holder.itemView.findViewById<MyRecordView>(R.id.record)
                        .clearView()
                }
                // Answers with type 0 show the asker's name. It is copied from the header's name
                // menu, so the label is only right after fetch has set that text. Other answers
                // show the expert label instead.
                if (item.type == 0) {
                    holder.setText(R.id.tvUserName, findViewById<MyMenu>(R.id.name).tvEnd.text.toString())
                    holder.itemView.findViewById<LinearLayout>(R.id.llZuiWen)
                        .visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tvZuanJia).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.llZuiWen).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tvZuanJia).visibility = View.VISIBLE
                }
                // Sets the answer's time text on every bind.
                holder.setText(R.id.tvTime, item.add_time)
            }

        }
        findViewById<RecyclerView>(R.id.recycler_list).adapter = questionAdapter
    }

    override fun initData() {
        // Missing extras default to 0, which means reply_type ZJ_DAI_HUI_FU and id 0.
        replyType = intent.getIntExtra("reply_type", ZJ_DAI_HUI_FU)
        id = intent.getIntExtra("id", 0)
    }

    override fun initListener() {
        // Only the left title button is handled; it closes the screen.
        findViewById<CommonTitleBar>(R.id.title_bar).setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        findViewById<ImageView>(R.id.img_operate).setOnClickListener {
            // Toggles the attachment panel between shown and hidden.
            if (findViewById<LinearLayout>(R.id.ll_panel).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.ll_panel).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_panel).visibility = View.GONE
            }
        }
        findViewById<LinearLayout>(R.id.ll_record).setOnClickListener {
            findViewById<MyRecordView>(R.id.hui_fu_record).showDialog(this@QuestionDetailsActivity)
        }
        findViewById<LinearLayout>(R.id.ll_camera).click {
            openCamera()
        }
        findViewById<LinearLayout>(R.id.ll_pic).click {
            openSelectImg()
        }
        findViewById<Button>(R.id.bt_submit).click {
            // An existing recording replaces everything in fileList, so only the audio path is
            // kept as a file.
            if (PublicUtils.isNotEmpty(findViewById<MyRecordView>(R.id.hui_fu_record).getRecordPath())) {
                fileList.clear()
                fileList.add(findViewById<MyRecordView>(R.id.hui_fu_record).getRecordPath())
            }
            // Checks only fileList and the text. Example: empty text and no recording or files
            // gives the toast, and no request is sent.
            if (!PublicUtils.isNotEmpty(fileList) && !PublicUtils.isNotEmpty(findViewById<EditText>(R.id.et_content).text.toString())) {
                Toast.makeText(this, "没有内容提交", Toast.LENGTH_SHORT).show()
            } else if (PublicUtils.isNotEmpty(picList) || PublicUtils.isNotEmpty(fileList)) {
                // Uploads first. The callback receives the uploaded picture and file strings and
                // passes them on to submit.
                uploadImagesOrFiles { tupians, wenjians ->
                    submit(tupians, wenjians)
                }
            } else {
                // Nothing to upload, so submit runs with its empty-string defaults.
                submit()
            }
        }

    }

    private fun fetch() {
        showDialog(getString(R.string.fetch_data))
        // Adding the request to composite ties it to that container. The call runs on the io
        // scheduler and its result is handled on the main thread, where views are touched.
        composite.add(
            api.mineQuestionDetail(id, type)
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe({
                    // All view updates, the bottom-menu check and the refresh event run only when
                    // checkSucceed accepts the response.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        if (PublicUtils.isNotEmpty(it.data?.detail)) {
                            findViewById<TextView>(R.id.w_title).text = it.data?.detail?.w_title
                            findViewById<MyMenu>(R.id.name).setEndText(it.data?.detail?.name)
                            findViewById<MyMenu>(R.id.a_name).setEndText(it.data?.detail?.a_name)
                            findViewById<MyMenu>(R.id.b_name).setEndText(it.data?.detail?.b_name)
                            findViewById<MyMenu>(R.id.add_time).setEndText(it.data?.detail?.add_time)
                            findViewById<MyBlankTextView>(R.id.describe).text =
                                it.data?.detail?.describe
                            //问题 图片 语音
                            if (PublicUtils.isNotEmpty(it.data?.detail?.resource)) {
                                questionPicAdapter1 = GridUrlImageAdapter(this)
                                // resource is asserted non-null here, after the non-empty check
                                // above.
                                questionPicAdapter1.setList(it.data?.detail?.resource!!)
                                findViewById<RecyclerView>(R.id.recycler_pic1).adapter =
                                    questionPicAdapter1
                                findViewById<RecyclerView>(R.id.recycler_pic1).layoutManager =
                                    GridLayoutManager(this, 3)
                                // fetch runs again after every successful submit. Without this
                                // count check, a new spacing decoration would stack up on each
                                // reload.
                                if (findViewById<RecyclerView>(R.id.recycler_pic1).itemDecorationCount == 0) {
                                    findViewById<RecyclerView>(R.id.recycler_pic1).addItemDecoration(
                                        MyGridSpacingItemDecoration(
                                            3,
                                            30,
                                            30,
                                            false
                                        )
                                    )
                                }
                            }
                            if (PublicUtils.isNotEmpty(it.data?.detail?.audio)) {
                                findViewById<MyRecordView>(R.id.ti_wen_record).initView(
                                    "type_url",
                                    it.data?.detail?.audio!!
                                )
                            }
                        }
                        // Replaces the answer list with zhui_list and sets an empty view for when
                        // there are no rows.
                        questionAdapter.setList(it.data?.zhui_list)
                        questionAdapter.setEmptyView(
                            NotDataView.getNotDataView(
                                this,
                                R.drawable.no_data,
                                ""
                            )
                        )
                        // For userType 1, the reply bar is shown when z_id is 0 or equals the
                        // current user. Example: z_id 5 and userId 7 hides it. For other users, it
                        // is shown only when mem_id equals userId.
                        if (App.instance.userType == 1) {
                            if (it.data?.detail?.z_id != App.instance.userId && it.data?.detail?.z_id != 0) {
                                findViewById<LinearLayoutCompat>(R.id.ll_bottom_menu).visibility =
                                    View.GONE
                            } else {
                                findViewById<LinearLayoutCompat>(R.id.ll_bottom_menu).visibility =
                                    View.VISIBLE
                            }
                        } else if (it.data?.detail?.mem_id == App.instance.userId) {
                            findViewById<LinearLayoutCompat>(R.id.ll_bottom_menu).visibility =
                                View.VISIBLE
                        } else {
                            findViewById<LinearLayoutCompat>(R.id.ll_bottom_menu).visibility =
                                View.GONE
                        }

                        //刷新列表数据
                        EventBus.getDefault().post("refresh_page")
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    /**
     * tuPians and wenjians are empty unless the upload callback supplied them. This local type
     * shadows the field: it is 1 for userType 1 and 0 otherwise, independent of the fetch type.
     */
    fun submit(tuPians: String = "", wenjians: String = "") {
        var type = 0
        if (App.instance.userType == 1) {
            type = 1
        }
        showDialog(getString(R.string.submit_data))
        composite.add(
            api.appZhuiPost(
                id, findViewById<EditText>(R.id.et_content).text.toString(), tuPians, wenjians
                , App.instance.userId, type
            )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe({
                    // Nothing is reset unless the post succeeds, so a failed submit keeps the text
                    // and attachments for a retry.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // Clears the queued pictures, files, text and recording so the next reply
                        // starts empty.
                        picList.clear()
                        fileList.clear()
                        findViewById<EditText>(R.id.et_content).setText("")
                        findViewById<MyRecordView>(R.id.hui_fu_record).clearView()
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        // Reloads the detail so the new reply shows up; this opens the loading
                        // dialog again.
                        fetch()
                        //刷新列表数据
                        EventBus.getDefault().post("refresh_page")
                        // Also asks "refresh_mini_info" subscribers to update after a reply.
                        EventBus.getDefault().post("refresh_mini_info")
                    }
                }, {
                    // Network errors are handed to NetCheckUtils, the same as in fetch.
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }
}
