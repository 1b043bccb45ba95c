/*
 * Bottom action bar for a content page. It inflates its layout once, wires the share, send, like
 * and collect taps in initView, then waits for initData to supply the host activity, the
 * disposable bag, the item id and type, and the starting like and collect states. Each tap sends a
 * Retrofit request on the io scheduler and handles the result on the main thread. On a checked
 * success it updates the local flags and counts and redraws them through setViewData. A keyboard
 * listener hides the menu row while the soft keyboard is open, and initData must run before any
 * tap because the handlers read its lateinit fields.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.ApiService
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.ShareUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

/**
 * @description:底部菜单
 */
class MyBottomMenuView : LinearLayout {
    //是否点赞了
    private var isZan = 0

    //是否收藏了
    private var is_collect = 0

    //点赞数量
    private var zan_count = 0

    //收藏数量
    private var collect_counts = 0
    /**
     * Id of the item this bar acts on; it is sent with the share, comment, like and collect calls.
     */
    private var myId = 0
    private lateinit var activity: BaseActivity
    private lateinit var composite: CompositeDisposable
    /**
     * Type code sent with every request; shouChang remaps some values for the collect call only.
     */
    private var type = 0
    /**
     * Kept in step by the keyboard listener registered in initData; the comment box tap reads it
     * so the keyboard is toggled only while it is reported closed.
     */
    private var isShowSoft = false
    /**
     * Host callback told after a comment posts successfully.
     */
    private lateinit var onUpdateData: OnUpdateData

    /**
     * Inflated with a null parent, so the root's own layout params are dropped; the init block
     * adds it as MATCH_PARENT by WRAP_CONTENT, and setViewData and initView look children up
     * through this view.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.my_bottom_menu_view, null)

    /**
     * Must stay below the view property, because initializers run in declaration order and addView
     * and initView need the inflated layout already set.
     */
    init {
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        initView()
    }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Stores everything the tap handlers need and draws the starting state. setViewData treats 1
     * as on and any other value as off, so isZan=1 with zan_count=12 shows a selected like icon
     * and 12.
     */
    fun initData(
        activity: BaseActivity,
        composite: CompositeDisposable,
        type: Int,
        myId: Int,
        isZan: Int,
        zan_count: Int,
        is_collect: Int,
        collect_counts: Int,
        onUpdateData: OnUpdateData
    ) {
        this.composite = composite
        this.activity = activity
        this.type = type
        this.onUpdateData = onUpdateData
        this.myId = myId
        this.isZan = isZan
        this.is_collect = is_collect
        this.zan_count = zan_count
        this.collect_counts = collect_counts
        // The listener is tied to the activity. When the keyboard opens, the menu row is hidden.
        // When it closes, the row is shown again and the comment parent is made focusable.
        KeyboardVisibilityEvent.registerEventListener(activity) { isOpen ->
            isShowSoft = isOpen
            if (isOpen) {
                view.findViewById<LinearLayoutCompat>(R.id.ll_menu).visibility = GONE
            } else {
                view.findViewById<LinearLayoutCompat>(R.id.ll_menu).visibility =
                    VISIBLE
                view.findViewById<LinearLayoutCompat>(R.id.ll_input_comment_parent)
                    .requestFocus()
                view.findViewById<LinearLayoutCompat>(R.id.ll_input_comment_parent).isFocusable =
                    true
                view.findViewById<LinearLayoutCompat>(R.id.ll_input_comment_parent).isFocusableInTouchMode =
                    true
            }
        }
        setViewData()
    }

    /**
     * Pushes the four fields to the icons' selected state and the count labels; findViewById on
     * this layout reaches into the inflated child.
     */
    private fun setViewData() {
        val img_dian_zan = findViewById<ImageView>(R.id.img_dian_zan)
        img_dian_zan.isSelected = isZan == 1
        val img_collect = findViewById<ImageView>(R.id.img_collect)
        img_collect.isSelected = is_collect == 1
        val tv_zan_counts = findViewById<TextView>(R.id.tv_zan_counts)
        tv_zan_counts.text = zan_count.toString() + ""
        val tv_collect_counts = findViewById<TextView>(R.id.tv_collect_counts)
        tv_collect_counts.text = collect_counts.toString() + ""
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Listeners are attached during construction, but the handlers read myId, type, composite and
     * activity only when tapped, so the values given to initData are the ones used.
     */
    private fun initView() {
        val ll_share = findViewById<LinearLayout>(R.id.ll_share)
        ll_share.click {
            // Before initData runs, myId and type are still 0 here.
            ShareUtil(context).systemShare(myId, type)
        }
        val img_send = findViewById<ImageView>(R.id.img_send)
        img_send.click {
            comments()
        }

        val ll_dian_zan = findViewById<LinearLayout>(R.id.ll_dian_zan)

        ll_dian_zan.click {
            dianZan(isZan)
        }
        val ll_shou_chang = findViewById<LinearLayout>(R.id.ll_shou_chang)
        ll_shou_chang.click {
            shouChang(is_collect)
        }
        val et_comment = findViewById<EditText>(R.id.et_comment)
        et_comment.setOnClickListener {
            if (!isShowSoft) {
                val methodManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                methodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
        }
    }


    /**
     * Posts the current text of et_comment for myId and type. On success it clears the box, may
     * show the points dialog, and then tells the host.
     */
    private fun comments() {
        composite.add(
            RetrofitClient.getInstance().create(ApiService::class.java).comments(
                myId,
                findViewById<EditText>(R.id.et_comment).text.toString(), type
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(activity, it)) {
                        findViewById<EditText>(R.id.et_comment).setText("")
                        // The points dialog is shown only when point_status is 1, using user_point
                        // from the same response.
                        if (it.data.point_status == 1) {
                            PublicDialog.dialogIntegral(context, it.data.user_point)
                        }
                        //评论成功
                        onUpdateData.onComment()

                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(activity, it)
                })
        )
    }

    /**
     * 切换点赞状态，传入当前是否已点赞
     */
    private fun dianZan(i: Int) {
        // The argument is the state before the tap, read from isZan at click time. The local
        // toggle waits for a checked success, so a failed request leaves the icon and count as
        // they were.
        composite.add(
            RetrofitClient.getInstance().create(ApiService::class.java).dianZan(
                myId, i, type
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(activity, it)) {
                        if (it.data.point_status == 1) {
                            PublicDialog.dialogIntegral(context, it.data.user_point)
                        }
                        // Worked example: isZan 0 with zan_count 7 becomes 1 and 8, and a second
                        // successful tap returns it to 0 and 7.
                        if (isZan == 0) {
                            isZan = 1
                            zan_count++
                        } else {
                            isZan = 0
                            zan_count--
                        }
                        setViewData()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(activity, it)
                })
        )
    }

    /**
     * 切换收藏状态，传入当前是否已收藏
     */
    private fun shouChang(i: Int) {
        // A local copy shadows the field, so the remap affects this request only: 2 is sent as 4,
        // 5 is sent as 2, and any other value is unchanged, while the field keeps its value.
        var type = type
        if (type == 2) {
            type = 4
        } else if (type == 5) {
            type = 2
        }
        composite.add(
            RetrofitClient.getInstance().create(ApiService::class.java).collect(
                myId, i, type
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Unlike dianZan, this success path shows no points dialog and does not call
                    // the host.
                    if (NetCheckUtils.checkSucceed(activity, it)) {
                        if (is_collect == 0) {
                            is_collect = 1
                            collect_counts++
                        } else {
                            is_collect = 0
                            collect_counts--
                        }
                        setViewData()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(activity, it)
                })
        )
    }


    /**
     * Implemented by the host to react to actions taken in this bar.
     */
    interface OnUpdateData {
        fun onComment()
        fun onDianZan()
        fun onShouChang()
    }


}
