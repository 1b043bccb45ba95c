/*
 * Lets the user review an order: it loads the order's goods from the server into a list, collects
 * review text and picked pictures, and submits them. On submit, any pictures are uploaded first
 * through the base class, and their returned paths go to comment(), which saves the review, sets
 * the result code and closes the screen. The fetch callback reads the lateinit adapter, so
 * initView must assign it before the response arrives.
 */
package com.galrolor.agriculture.ui.store.order

import android.app.Activity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseUpLoadActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.OrderCommentBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_comment.*
import kotlinx.android.synthetic.main.item_order_goods.view.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class CommentActivity : BaseUpLoadActivity() {


    companion object {
        fun open(activity: Activity, orderId: Int) {
            // Request code REQUEST_CODE pairs with result code RESULT_CODE, which comment() sets
            // only after a successful save.
            activity.startActivityForResult<CommentActivity>(Const.REQUEST_CODE, "id" to orderId)
        }
    }

    /**
     * Assigned in initView and filled by fetch() once the server returns the goods.
     */
    private lateinit var adapter: BaseQuickAdapter<OrderCommentBean, BaseViewHolder>
    private var orderId: Int = 0

    override fun initData() {
        // A missing extra leaves 0, which is still sent to both server calls.
        orderId = intent.getIntExtra("id", 0)
        fetch()
    }

    override fun initView() {
        initImageAdapter(recycler_pic, 3, true, true, 6)
        adapter =
            object : BaseQuickAdapter<OrderCommentBean, BaseViewHolder>(R.layout.item_order_goods) {
                override fun convert(holder: BaseViewHolder, item: OrderCommentBean) {
                    Glide.with(context).load(RetrofitClient.baseUrl + item.first_image).centerCrop()
                        .into(holder.itemView.img_goods)
                    holder.setText(R.id.tv_name, item.g_name)
                    holder.setText(R.id.unit, item.unit)
                    // The SKU field is set to blank, so a recycled row never shows a value left
                    // over from another item.
                    holder.setText(R.id.tv_sku, "")
                    holder.setText(R.id.tv_price, item.un_price)
                    // The market price is shown with a fixed currency suffix appended to the
                    // server's string.
                    holder.setText(R.id.tv_old_price, item.market_price + "金象币")
                }

            }
        recycler.adapter = adapter
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
        bt_submit.click {
            // If neither text nor pictures are given, only a toast is shown. Pictures take
            // priority, and any typed text still goes along because comment() reads tv_msg itself.
            if (PublicUtils.isEmpty(tv_msg.getInputText()) && PublicUtils.isEmpty(picList)) {
                toast("请输入评价或上传图片！")
            } else if (PublicUtils.isNotEmpty(picList)) {
                // Upload the pictures first, then submit the comment with their paths
                uploadImagesOrFiles{tupians,wenjians ->
                    comment(tupians)
                }
            }else if (PublicUtils.isNotEmpty(tv_msg.getInputText())) {
                // An empty string tells the server the review has no pictures.
                comment("")
            }
        }
    }

    private fun fetch() {
        showDialog(getString(R.string.fetch_data))
        // The request runs on the io scheduler, and its result is handled on the main thread,
        // where the adapter can be updated.
        composite.add(api.wxCommentIndex(orderId).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // A failed check leaves the list unchanged.
                if (NetCheckUtils.checkSucceed(this, it)) {
                    adapter.setList(it.data)
                }
            }, { NetCheckUtils.errorWithToastCloseLoading(this, it) })
        )
    }

    fun comment(pics:String) {
        showDialog(getString(R.string.fetch_data))
        // The text is read when the call is made, after any upload has finished.
        composite.add(api.wxCommentsave(orderId, tv_msg.getInputText(), pics)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({
                if (NetCheckUtils.checkSucceed(this, it)) {
                    toast(it.msg)
                    // Tell the caller the comment was saved
                    setResult(Const.RESULT_CODE)
                    // The screen closes only on success, so after an error it stays open for a
                    // retry.
                    finish()
                }
            }, { NetCheckUtils.errorWithToastCloseLoading(this, it) })
        )
    }
    override fun layoutId(): Int {
        return R.layout.activity_comment
    }

}
