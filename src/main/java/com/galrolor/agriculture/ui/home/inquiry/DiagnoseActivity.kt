/*
 * Collects a crop question (a title, plant type, disease, plant count, description, pictures and
 * an optional voice recording) and posts it to the server. initData takes a plant id from the
 * intent and starts two loads. appZpClassify fills the count picker. appWenzhenIndex fills the
 * plant picker and then runs appDiseaseList, which runs again after each plant pick so the disease
 * row follows the plant. Each picker row gets its click handler only after its data arrives, and
 * the ids chosen in the pickers are kept in three fields that submit sends. When pictures or files
 * are attached, they are uploaded first and the resulting strings are passed to submit.
 */
package com.galrolor.agriculture.ui.home.inquiry

import android.os.Build
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseUploadAndRecordActivity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.mine.question.MyQuestionActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.view.MyLimitInputEditTextView
import com.galrolor.agriculture.view.MyRecordView
import com.galrolor.agriculture.dialog.PublicDialog
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

class DiagnoseActivity : BaseUploadAndRecordActivity() {
    /**
     * Plant id from the intent; 0 means none was passed, and appWenzhenIndex then takes the first
     * plant in the list.
     */
    private var plantTypeId = 0
    /**
     * Disease id from the disease picker or the first disease loaded; set back to 0 when the
     * current plant has no diseases.
     */
    private var ZhengZhuangTypeId = 0
    /**
     * Count option id; stays 0 until the user picks from the count dialog, and 0 is what gets
     * submitted in that case.
     */
    private var numberId = 0

    override fun layoutId(): Int {
        return R.layout.activity_diagnose
    }

    override fun initData() {
        // A missing "id" extra yields 0, which appWenzhenIndex reads as "no preselected plant".
        plantTypeId = intent.getIntExtra("id", 0)
        // The two requests are independent and can finish in either order, because each one writes
        // only its own row and field.
        appZpClassify()
        appWenzhenIndex()
    }

    override fun initView() {
        initImageAdapter(
            findViewById<RecyclerView>(R.id.recycler_pic), 3, true, true, 9
        )
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        findViewById<LinearLayout>(R.id.ll_record).setOnClickListener {
            // The recording dialog opens only on API 23 or newer; on older devices tapping the row
            // does nothing.
            if (Build.VERSION.SDK_INT >= 23) {
                findViewById<MyRecordView>(R.id.hui_fu_record).showDialog(this@DiagnoseActivity)
            }
        }
        findViewById<LinearLayout>(R.id.ll_camera).click {
            openCamera()
        }
        findViewById<LinearLayout>(R.id.ll_pic).click {
            openSelectImg()
        }
        findViewById<Button>(R.id.bt_submit).click {
            // A recording replaces any files already attached
            if (PublicUtils.isNotEmpty(findViewById<MyRecordView>(R.id.hui_fu_record).getRecordPath())) {
                fileList.clear()
                fileList.add(findViewById<MyRecordView>(R.id.hui_fu_record).getRecordPath())
            }
            // Submission goes ahead only if PublicUtils.checkInput accepts the title field and the
            // three picker labels; the description is not passed to it.
            if (PublicUtils.checkInput(
                    findViewById<EditText>(R.id.et_title), findViewById(R.id.tv_zhi_wu), findViewById(R.id.tv_number), findViewById(R.id.tv_zheng_zhuang)
                )
            ) {
                // With neither pictures nor files, submit uses its empty-string defaults;
                // otherwise the upload callback supplies both strings.
                if (!PublicUtils.isNotEmpty(picList) && !PublicUtils.isNotEmpty(fileList)) {
                    submit()
                } else {
                    uploadImagesOrFiles { tupians, wenjians ->
                        submit(tupians, wenjians)
                    }
                }
            }
        }
    }

    /**
     * The ids sent are whatever the pickers last stored, so an untouched count row sends numberId
     * 0.
     */
    private fun submit(tuPians: String = "", wenjians: String = "") {
        showDialog(getString(R.string.submit_data))
        composite.add(
            api.appOneWen(
                findViewById<EditText>(R.id.et_title).text.toString(),
                plantTypeId,
                ZhengZhuangTypeId,
                numberId,
                findViewById<MyLimitInputEditTextView>(R.id.miaoShu).getInputText(),
                tuPians,
                wenjians
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // On success it opens MyQuestionActivity, closes this screen, and shows the
                    // server's msg as a toast.
                    if (NetCheckUtils.checkSucceed(this@DiagnoseActivity, it)) {
                        startActivity<MyQuestionActivity>()
                        finish()
                        Toast.makeText(this@DiagnoseActivity, it.msg, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this@DiagnoseActivity, it)
                })
        )
    }

    /**
     * Requests the diseases for the current plantTypeId, so it must run after plantTypeId is
     * settled.
     */
    private fun appDiseaseList() {
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api.appDiseaseList(
                plantTypeId
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this@DiagnoseActivity, it)) {
                        if (PublicUtils.isNotEmpty(it.data)) {
                            val name = ArrayList<String>()
                            if (PublicUtils.isNotEmpty(it.data)) {
                                // The first disease is preselected, so a valid disease id is
                                // stored even if the user never opens the picker.
                                findViewById<TextView>(R.id.tv_zheng_zhuang).text = it.data?.get(0)?.w_name ?: ""
                                ZhengZhuangTypeId = it.data?.get(0)?.id ?: 0
                            }
                            for (x in it.data!!) {
                                name.add(x.w_name)
                            }
                            // The handler is attached again on every load, so the dialog uses this
                            // response's names and ids.
                            findViewById<LinearLayout>(R.id.ll_zhen_zhuang).click { _ ->
                                PublicDialog.dialogRating(
                                    this@DiagnoseActivity, "请选择病害类型", name
                                ) { pos ->
                                    findViewById<TextView>(R.id.tv_zheng_zhuang).text = name[pos]
                                    // pos indexes both name and it.data, which line up because
                                    // name was built from it.data in order; for example, picking
                                    // the third entry (pos 2) stores data[2].id.
                                    ZhengZhuangTypeId = it.data?.get(pos)?.id ?: 0
                                }.show()
                            }
                        } else {
                            // With no diseases for this plant, the picker is replaced by a notice
                            // and the previous plant's disease is cleared.
                            findViewById<TextView>(R.id.tv_zheng_zhuang).text = ""
                            // Clearing the id stops a disease from the previous plant from being
                            // submitted with the new plant.
                            ZhengZhuangTypeId = 0
                            findViewById<LinearLayout>(R.id.ll_zhen_zhuang).click {
                                Toast.makeText(this@DiagnoseActivity, "暂无数据", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this@DiagnoseActivity, it)
                })
        )
    }

    private fun appWenzhenIndex() {
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api.appWenzhenIndex().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({
                    if (NetCheckUtils.checkSucceed(this@DiagnoseActivity, it)) {
                        // With no id from the intent, the first plant is shown and stored.
                        // Otherwise the entry with the matching id supplies the label, and if none
                        // matches, the label keeps its layout text.
                        if (plantTypeId == 0) {
                            findViewById<TextView>(R.id.tv_zhi_wu).text = it.data?.get(0)?.w_name ?: ""
                            plantTypeId = it.data?.get(0)?.id ?: 0
                        } else {
                            for (x in it.data!!) {
                                if (x?.id == plantTypeId) {
                                    findViewById<TextView>(R.id.tv_zhi_wu).text = x.w_name
                                }
                            }
                        }
                        // The disease request is made here, after plantTypeId is final, so it
                        // loads diseases for the defaulted or preselected plant.
                        appDiseaseList()
                        val name = ArrayList<String>()
                        for (x in it.data!!) {
                            name.add(x!!.w_name)
                        }
                        findViewById<LinearLayout>(R.id.ll_zhi_wu).click { _ ->
                            PublicDialog.dialogRating(
                                this@DiagnoseActivity, "请选择植物类型", name
                            ) { pos ->
                                findViewById<TextView>(R.id.tv_zhi_wu).text = name[pos]
                                // A new plant id invalidates the current disease, so the disease
                                // list is reloaded right after it is set.
                                plantTypeId = it.data?.get(pos)?.id ?: 0
                                appDiseaseList()
                            }.show()
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this@DiagnoseActivity, it)
                })
        )
    }

    /**
     * Loads the plant count options, which come from data.plants.
     */
    private fun appZpClassify() {
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api.appZpClassify()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // If the response fails or has empty data, the count row gets no click handler
                    // and numberId stays 0.
                    if (NetCheckUtils.checkSucceed(this@DiagnoseActivity, it) && PublicUtils.isNotEmpty(it.data)) {
                        val name = ArrayList<String>()
                        for (x in it.data!!.plants) {
                            name.add(x.z_name)
                        }

                        findViewById<LinearLayout>(R.id.ll_number).click { _ ->
                            PublicDialog.dialogRating(
                                this@DiagnoseActivity, "请选择植物数量", name
                            ) { pos ->
                                findViewById<TextView>(R.id.tv_number).text = name[pos]
                                // As with the other pickers, the list position maps straight back
                                // to the plants entry whose name was shown.
                                numberId = it.data!!.plants[pos].id
                            }.show()
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this@DiagnoseActivity, it)
                })
        )
    }

    /**
     * No work is needed here; all loading starts from initData.
     */
    override fun start() {}
}
