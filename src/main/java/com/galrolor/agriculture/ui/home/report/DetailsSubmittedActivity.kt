/*
 * Shows the details of one submitted report and lets the user enter or edit its courier details.
 * open passes the report id and model as extras, and initData reads them before calling fetch.
 * fetch loads the detail on an IO thread and fills the views on the main thread. The express
 * dialog opened from btn_write sends its input through appWuliuPost, which calls fetch again on
 * success so the screen shows the saved values. The copy buttons put the receiver's name, address
 * or phone on the clipboard.
 */
package com.galrolor.agriculture.ui.home.report

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat

import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.dialog.DialogUtils
import com.galrolor.agriculture.entity.ReportDetailsBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

class DetailsSubmittedActivity : BaseActivity() {

    companion object {
        const val MODEL = "model"
        /**
         * Stores the report id under the key "id" and the model under MODEL. initData reads both
         * back and uses 0 when an extra is missing.
         */
        fun open(context: Context, id: Int, model: Int) {
            context.startActivity<DetailsSubmittedActivity>("id" to id, MODEL to model)
        }
    }

    /**
     * The express dialog is built on the first btn_write click and reused after that. Its company
     * and tracking number are prefilled from the text shown at that first click.
     */
    private lateinit var dialog: Dialog

    private var reportId: Int = 0
    private var model: Int = 0

    override fun initData() {
        reportId = intent.getIntExtra("id", 0)
        model = intent.getIntExtra(MODEL, 0)
        fetch()
    }

    /**
     * Requests the detail for reportId and model and keeps the subscription in composite. Results
     * are applied on the main thread because they write to views. Fields are filled only when
     * NetCheckUtils.checkSucceed accepts the response. Errors go to errorWithToastCloseLoading.
     */
    fun fetch() {
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api.appReportDetail(reportId, model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        val data: ReportDetailsBean = it.data
                        findViewById<TextView>(R.id.name).text = data.name
                        // phone and age are wrapped in string templates, so they are set as text
                        // whatever their declared type.
                        findViewById<TextView>(R.id.phone).text = "${data.phone}"
                        findViewById<TextView>(R.id.age).text = "${data.age}"
                        // A sex value of "1" picks the first label. Any other value, null
                        // included, picks the second.
                        findViewById<TextView>(R.id.sex).text = if (data.sex == "1") "女" else "男"
                        findViewById<TextView>(R.id.address).text = data.address
                        findViewById<TextView>(R.id.num).text = data.plant_name
                        findViewById<TextView>(R.id.z_name).text = data.z_name

                        findViewById<TextView>(R.id.tvYouJiDiZhi).text = data.shou_address
                        findViewById<TextView>(R.id.tvShouJian).text = data.shou_name
                        findViewById<TextView>(R.id.tvYouJiDianHua).text = data.shou_phone

                        // An unknown way code leaves the field blank instead of failing.
                        findViewById<TextView>(R.id.way).text = when (data.way) {
                            "0" -> "自行邮寄"
                            "1" -> "送到指定网点"
                            "2" -> "平台监测"
                            else -> ""
                        }
                        // 自行邮寄时显示快递信息的编辑按钮
                        if (data.way == "0") {
                            findViewById<Button>(R.id.btn_write).visibility = View.VISIBLE
                        } else {
                            // INVISIBLE, not GONE, keeps the button's space in the layout, so the
                            // row does not shift between delivery methods.
                            findViewById<Button>(R.id.btn_write).visibility = View.INVISIBLE
                        }

                        // 如果快递信息不为空则显示快递信息
                        if (PublicUtils.isNotEmpty(data.wu_comp)) {
                            findViewById<LinearLayout>(R.id.ll_wu_comp).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.wu_comp).text = data.wu_comp

                        } else {
                            // GONE hides the whole row when the company is empty. The wu_comp
                            // TextView is not cleared, and the express dialog later reads its text
                            // as the prefill.
                            findViewById<LinearLayout>(R.id.ll_wu_comp).visibility = View.GONE

                        }
                        // 如果快递单号不为空则显示快递单号
                        if (PublicUtils.isNotEmpty(data.wu_order)) {
                            findViewById<LinearLayoutCompat>(R.id.ll_wu_order).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.wu_order).text = data.wu_order
                        } else {
                            findViewById<LinearLayoutCompat>(R.id.ll_wu_order).visibility = View.GONE
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }


    /**
     * Sends the courier company and tracking number for the current reportId and model. On success
     * it shows the server message and re-runs fetch to refresh the screen. It then closes the
     * express dialog. The isInitialized check is needed because dialog is lateinit.
     */
    private fun appWuliuPost(wu_comp: String, wu_order: String) {
        showDialog(getString(R.string.submit_data))
        composite.add(
            api.appWuliuPost(reportId, wu_comp, wu_order, model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        fetch()
                        if (this::dialog.isInitialized) {
                            dialog.dismiss()
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }


    override fun layoutId(): Int = R.layout.activity_details_submitted
    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).setListener { v, action, extra ->
            when (action) {
                // Only the title bar's back button closes the screen. Every other action is ignored.
                CommonTitleBar.ACTION_LEFT_BUTTON -> finish()
                else -> {}
            }
        }
        // Builds the dialog only once. Its callback passes the entered company and tracking number
        // to appWuliuPost.
        findViewById<Button>(R.id.btn_write).setOnClickListener {
            if (!this::dialog.isInitialized) {
                dialog = DialogUtils().initExpressDialog(
                    findViewById<TextView>(R.id.wu_comp).text.toString(),
                    findViewById<TextView>(R.id.wu_order).text.toString(),
                    this
                ) { wu_comp, wu_order -> appWuliuPost(wu_comp, wu_order) }
            }
            if (this::dialog.isInitialized) {
                dialog.show()
            }
        }
        // Each copy button copies the text currently shown in its field, which is whatever the
        // last successful fetch filled in.
        findViewById<Button>(R.id.bt_copy_sj).click {
            PublicUtils.copy(this, findViewById<TextView>(R.id.tvShouJian).text.toString())
            Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }
        findViewById<Button>(R.id.bt_copy_dz).click {
            PublicUtils.copy(this, findViewById<TextView>(R.id.tvYouJiDiZhi).text.toString())
            Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }
        findViewById<Button>(R.id.bt_copy_dh).click {
            PublicUtils.copy(this, findViewById<TextView>(R.id.tvYouJiDianHua).text.toString())
            Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initView() {
    }

    override fun start() {
    }
}
