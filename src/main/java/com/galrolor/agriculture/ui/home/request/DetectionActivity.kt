/*
 * Collects and submits a soil-information or fruit-quality detection request. initData reads
 * request_type and starts two requests: one loads crop types, crop quantities and the points cost,
 * and one loads the user's profile to prefill the form and the age, sex and region fields.
 * initListener wires the delivery-method selectors, which set way, plus the sex and region pickers
 * and the submit button. Choosing way "1" opens BranchActivity, and its result in onActivityResult
 * fills wang_id. submit builds one parameter map from the inputs and this state, then posts it to
 * the soil or fruit endpoint.
 */
package com.galrolor.agriculture.ui.home.request

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.entity.base.BaseResponse
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.home.report.MyReportActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

//检测请求提交页面（果实品质检测和土壤信息检测）
class DetectionActivity : BaseActivity() {

    /**
     * Row ids chosen from the quantity and crop-type lists; 0 means nothing chosen, and for
     * plantTypeId it makes appZpClassify fall back to the first crop type.
     */
    var numberId = 0
    var plantTypeId = 0
    private var requestType: String? = null
    /**
     * Delivery method sent as "way": "0" sends logistics company and tracking number, "1" sends a
     * branch id, "2" sends neither.
     */
    private var way = "0"
    /**
     * Defaults that are submitted as-is unless appMineIndex or the sex picker overwrites them.
     */
    private var age = "20"
    private var sex = "男"
    /**
     * Branch id returned by BranchActivity; while it is empty, submitting with way "1" is refused.
     */
    private var wang_id = ""
    /**
     * Kept in step by the profile load and the city picker, but submit reads the tv_city text
     * rather than these fields.
     */
    var province = ""
    var city = ""
    var district = ""

    override fun initData() {
        // toString turns a missing extra into the text "null", so requestType is never null here;
        // such a value matches neither title and falls through to the soil endpoint.
        requestType = intent.extras?.getString("request_type").toString()
        appZpClassify()
        appMineIndex()
    }

    override fun initView() {
        // Reads requestType, so it depends on initData having run first.
        if (requestType == "soil") {
            findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = "土壤信息检测"
        } else if (requestType == "fruit") {
            findViewById<CommonTitleBar>(R.id.title_bar).centerTextView.text = "果实品质检测"
        }
    }

    /**
     * Makes the three method icons act as a single choice by resetting all of them and then
     * marking the tapped one; it also hides the logistics block, so the check1 handler has to show
     * it again afterwards.
     */
    private fun checkType(view: ImageView) {
        findViewById<ImageView>(R.id.check1).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon51))
        findViewById<ImageView>(R.id.check2).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon51))
        findViewById<ImageView>(R.id.check3).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon51))
        view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon52))
        findViewById<LinearLayoutCompat>(R.id.ll_wu_liu).visibility = View.GONE
    }

    //获取作物类型和数量列表
    private fun appZpClassify() {
        showDialog(getString(R.string.fetch_data))
        // The request runs on the IO scheduler and results are handled on the main thread; the
        // subscription is added to composite.
        composite.add(api.appZpClassify()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The form is filled only when the call succeeds and data is non-empty.
                if (NetCheckUtils.checkSucceed(this, it) && PublicUtils.isNotEmpty(it.data)) {
                    findViewById<TextView>(R.id.tv_points).text = "温馨提示，本次检测服务需要消耗" + it.data.points + "积分"
                    // With no chosen type, the first entry becomes the default, which requires
                    // zuo_classify to have at least one item.
                    if (plantTypeId == 0) {
                        findViewById<TextView>(R.id.tv_class).text =
                            it.data.zuo_classify[0].z_name
                        plantTypeId = it.data.zuo_classify[0].id
                    } else {
                        // Shows the name whose id matches the kept plantTypeId; if none matches,
                        // the label keeps its earlier text.
                        for (temp in it.data.zuo_classify) {
                            if (temp.id == plantTypeId) {
                                findViewById<TextView>(R.id.tv_class).text =
                                    temp.z_name
                            }
                        }
                    }
                    val list = ArrayList<String>()
                    for (temp in it.data.zuo_classify) {
                        list.add(temp.z_name)
                    }
                    // list was built in the same order as zuo_classify, so a position indexes
                    // both; picking position 2 shows the third name and stores the third id.
                    findViewById<LinearLayout>(R.id.ll_classify).click { _ ->
                        PublicDialog.dialogRating(this, "请选择作物类型", list) { position ->
                            findViewById<TextView>(R.id.tv_class).text =
                                list[position]
                            plantTypeId = it.data.zuo_classify[position].id
                        }.show()
                    }
                    //作物数量
                    val numList = ArrayList<String>()
                    // Same pairing as crop types: numList positions line up with plants, and
                    // numberId takes the id at the picked position.
                    for (temp in it.data.plants) {
                        numList.add(temp.z_name)
                    }
                    findViewById<LinearLayout>(R.id.ll_number).click { _ ->
                        PublicDialog.dialogRating(this, "请选择作物数量", numList) { position ->
                            findViewById<TextView>(R.id.tv_num).text =
                                numList[position]
                            numberId = it.data.plants[position].id
                        }.show()
                    }
                }
            }, {
                NetCheckUtils.errorWithToastCloseLoading(this, it)
            }))
    }

    //获取个人信息
    private fun appMineIndex() {
        composite.add(api.appMineIndex()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // This call opens no loading dialog of its own; errors still go through the shared
                // toast-and-close handler.
                if (NetCheckUtils.checkSucceed(this, it)) {
                    val data = it.data
                    findViewById<EditText>(R.id.et_name).setText(data.user.true_name)
                    findViewById<EditText>(R.id.et_phone).setText(data.user.phone.toString())
                    province = data.user.province
                    city = data.user.city
                    district = data.user.area
                    // Age and sex are stored as text because the submit map sends them as strings.
                    age = data.user.age.toString()
                    sex = data.user.sex.toString()
                    findViewById<TextView>(R.id.tv_city).text =
                        data.user.province + data.user.city + data.user.area
                    findViewById<EditText>(R.id.et_address).setText(data.user.address)
                }
            }, {
                NetCheckUtils.errorWithToastCloseLoading(this, it)
            }))
    }

    //提交订单
    private fun submit() {
        // Shadows the city field; the address sent is the region label followed directly by the
        // street text, so "ABC" plus "No. 5" becomes "ABCNo. 5".
        val city = findViewById<TextView>(R.id.tv_city).text.toString() + findViewById<EditText>(R.id.et_address).text
        val map = HashMap<String, Any>()
        // Only one method's extra keys are added, and way "2" adds none.
        if (way == "0") {
            map["wu_comp"] = findViewById<EditText>(R.id.et_wu_comp).text.toString()
            map["wu_order"] = findViewById<EditText>(R.id.et_wu_order).text.toString()
        } else if (way == "1") {
            map["wang_id"] = wang_id
        }

        map["ye_name"] = findViewById<EditText>(R.id.et_yeWuYuan).text.toString()
        map["name"] = findViewById<EditText>(R.id.et_name).text.toString()
        map["phone"] = findViewById<EditText>(R.id.et_phone).text.toString()
        map["age"] = age
        map["sex"] = sex
        map["address"] = city
        map["classify_id"] = plantTypeId
        map["num"] = numberId
        map["way"] = way

        // Soil is the default endpoint, and it is replaced only when requestType is exactly
        // "fruit".
        var rx: Observable<BaseResponse> = api.appSoilCheck(map)
        if (requestType == "fruit") {
            rx = api.appFruitCheck(map)
        }
        showDialog("正在上传，请稍等")
        composite.add(rx.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // On success the server message is shown, the report list opens and this screen
                // closes, so it cannot be submitted twice.
                if (NetCheckUtils.checkSucceed(this, it)) {
                    Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                    startActivity<MyReportActivity>()
                    finish()
                }
            }, {
                NetCheckUtils.errorWithToastCloseLoading(this, it)
            }))
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).setListener { _, action, _ ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
            }
        }
        findViewById<Button>(R.id.btn_orders).setOnClickListener {
            // All four displayed fields must pass checkInput before the branch check and submit
            // run.
            if (PublicUtils.checkInput(
                    findViewById<TextView>(R.id.et_name),
                    findViewById<TextView>(R.id.et_phone),
                    findViewById<TextView>(R.id.tv_class),
                    findViewById<TextView>(R.id.tv_num)
                )
            ) {
                // A branch is required only for way "1"; the other methods skip this check.
                if (wang_id == "" && way == "1") {
                    Toast.makeText(this, "请指定网点", Toast.LENGTH_SHORT).show()
                } else {
                    submit()
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_sex).click {
            val list = arrayListOf("男", "女")
            PublicDialog.dialogRating(this, "请选择性别", list) { position ->
                findViewById<TextView>(R.id.et_sex).text = list[position]
                sex = list[position]
            }.show()
        }
        //方式1 - 物流寄送
        findViewById<LinearLayout>(R.id.ll_check1).click {
            checkType(findViewById<ImageView>(R.id.check1))
            findViewById<LinearLayoutCompat>(R.id.ll_wu_liu).visibility =
                View.VISIBLE
            way = "0"
        }
        //方式2 - 指定网点
        findViewById<CoordinatorLayout>(R.id.ll_check2).click {
            checkType(findViewById<ImageView>(R.id.check2))
            // way becomes "1" as soon as the picker opens, so if the user backs out, wang_id stays
            // empty (or keeps an earlier branch) and submit blocks or reuses it.
            BranchActivity.open(this)
            way = "1"
        }
        findViewById<LinearLayout>(R.id.ll_check3).click {
            checkType(findViewById<ImageView>(R.id.check3))
            way = "2"
        }
        // Simulates a tap so the screen starts on logistics, which shows its block and sets way
        // "0" through the same handler.
        findViewById<LinearLayout>(R.id.ll_check1).performClick()
        findViewById<LinearLayout>(R.id.ll_city).click {
            // The picker updates the stored region and its label together.
            PublicDialog.showCityPicker(this) { province, city, district ->
                this.province = province
                this.city = city
                this.district = district
                findViewById<TextView>(R.id.tv_city).text = province + city + district
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result that matches both Const codes is applied; other results are ignored.
        if (requestCode == Const.REQUEST_CODE && resultCode == Const.RESULT_CODE) {
            // The branch id arrives in the "classifyId" extra, and data is assumed non-null once
            // both codes match.
            wang_id = data!!.getStringExtra("classifyId").toString()
            findViewById<TextView>(R.id.tvWangDian).text =
                data.getStringExtra("name").toString()
        }
    }

    override fun layoutId() = R.layout.activity_detection

}
