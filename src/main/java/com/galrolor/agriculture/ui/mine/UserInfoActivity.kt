/*
 * Shows the signed-in user's profile in an editable form and sends changes back to the server.
 * initData shows a loading dialog and calls appMineIndex, which fills the form and then calls
 * appZpClassify to load the plant type and plant count choices and attach their pickers. Saving
 * runs through appMineEdit, either with just the avatar after an image upload or with the whole
 * form from the title bar's right text. On success it reloads the profile and posts an EventBus
 * event. The id and region fields hold whatever the loaded profile or the pickers last set, and
 * that is what gets sent on save.
 */
package com.galrolor.agriculture.ui.mine

import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseUpLoadActivity
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.entity.UserInfoBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_user_info.*

import org.greenrobot.eventbus.EventBus

class UserInfoActivity : BaseUpLoadActivity() {

    override fun layoutId(): Int = R.layout.activity_user_info

    /**
     * Ids sent as zuo_name and plant_num. They stay 0 until the profile loads, then come from the
     * profile and are replaced by picker choices in appZpClassify.
     */
    var plantTypeId = 0
    var numberId = 0
    /**
     * Assigned only in a successful appMineIndex response, so reading it any earlier would throw.
     */
    private lateinit var user: UserInfoBean.User

    /**
     * Region names from the loaded profile or the city picker, sent on save as province, city and
     * area.
     */
    var province = ""
    var city = ""
    var district = ""

    override fun initView() {}

    override fun initListener() {
        avatar.click {
            // Empties picList before a new single-image selection starts, so the list begins empty
            // for this pick.
            picList.clear()
            openSelectImg(1)
            setOnSelectPicCallBack {
                // The upload callback gets a relative path. The preview prefixes
                // RetrofitClient.baseUrl, while the relative value is what gets saved as avatar.
                // isSave keeps its default of false, so the screen stays open.
                uploadMulImg {
                    Glide.with(this)
                            .load(RetrofitClient.baseUrl + it)
                            .into(avatar)
                    appMineEdit(hashMapOf(Pair("avatar", it)))
                }
            }
        }
        title_bar.setListener { v, action, extra ->
            when (action) {
                CommonTitleBar.ACTION_LEFT_BUTTON -> {
                    finish()
                }
                CommonTitleBar.ACTION_RIGHT_TEXT -> {
                    // Sends the whole form. Sex is sent as "0" when check_man is checked and "1"
                    // otherwise, which matches setSex's mapping. isSave is true, so the screen
                    // finishes once the save succeeds.
                    appMineEdit(
                            hashMapOf(
                                    Pair("name", et_nick_name.text.toString()),
                                    Pair("true_name", et_name.text.toString()),
                                    Pair("sex", if (check_man.isChecked) "0" else "1"),
                                    Pair("age", et_age.text.toString()),
                                    Pair("address", et_address.text.toString()),
                                    Pair("province", province),
                                    Pair("city", city),
                                    Pair("area", district),
                                    Pair("zuo_name", plantTypeId),
                                    Pair("plant_num", numberId),
                            ), true
                    )
                }
            }
        }

        rg_sex.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == check_man.id) {
                setSex(0)
            } else if (checkedId == check_woman.id) {
                setSex(1)
            }
        }
        ll_sel_pca.click {
            // The callback's parameters shadow the fields, so this. is needed to store them.
            PublicDialog.showCityPicker(this) { province, city, district ->
                this.province = province
                this.city = city
                this.district = district
                tv_city.text = "$province$city$district"
            }
        }
    }

    override fun initData() {
        showDialog(getString(R.string.fetch_data))
        appMineIndex()
    }

    private fun appMineIndex() {
        getComposite().add(getApi().appMineIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        user = it.data.user
                        Glide.with(this)
                                .load(RetrofitClient.baseUrl + it.data.user.avatar)
                                .into(avatar)
                        et_nick_name.setText(user.name)
                        et_name.setText(user.true_name)
                        et_age.setText(user.age)
                        tv_zhi_wu.text = user.z_name
                        tv_number.text = user.plant_name
                        // The ids are copied here so that saving without opening a picker resends
                        // the user's current values.
                        plantTypeId = user.zuo_name
                        numberId = user.plant_num
                        province = user.province
                        city = user.city
                        district = user.area
                        tv_city.text = "${user.province}${user.city}${user.area}"
                        et_address.setText(user.address)
                        // setSex treats 0 as man and any other value as woman.
                        setSex(user.sex)
                        // Categories load only after the profile, so tv_zhi_wu already holds the
                        // user's z_name and is only defaulted when it is empty.
                        appZpClassify()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                }))
    }

    private fun appMineEdit(map: HashMap<String, Any>, isSave: Boolean = false) {
        getComposite().add(getApi().appMineEdit(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // When point_status is 1, finishing waits for the integral dialog's
                        // callback. Otherwise it happens right away. Either way, the toast, reload
                        // and event below still run.
                        if (it.data.point_status == 1) {
                            PublicDialog.dialogIntegral(this, it.data.user_point) {
                                if (isSave) {
                                    finish()
                                }
                            }
                        } else {
                            if (isSave) {
                                finish()
                            }
                        }
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        // Reloading also calls appZpClassify again, which re-attaches the picker
                        // click listeners with fresh data.
                        appMineIndex()
                        // Posts a plain string event so other subscribers can refresh the profile
                        // they show.
                        EventBus.getDefault().post("refresh_mini_info")
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                }))
    }

    private fun setSex(sex: Int) {
        when (sex) {
            0 -> {
                check_woman.isChecked = false
                check_man.isChecked = true
            }
            else -> {
                check_woman.isChecked = true
                check_man.isChecked = false
            }
        }
    }


    //获取种植分类
    private fun appZpClassify() {
        showDialog(getString(R.string.fetch_data))
        getComposite().add(getApi().appZpClassify()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only the data object is checked for emptiness, so zuo_classify[0] below
                    // still needs that list to be non-empty.
                    if (NetCheckUtils.checkSucceed(this, it) && PublicUtils.isNotEmpty(it.data)) {
                        if (PublicUtils.isEmpty(tv_zhi_wu.text.toString())) {
                            tv_zhi_wu.text = it.data.zuo_classify[0].z_name
                        }
                        val plantTypeList = arrayListOf<String>()
                        for (type in it.data.zuo_classify) {
                            plantTypeList.add(type.z_name)
                        }
                        // The listener captures this response. plantTypeList is built in the same
                        // order as zuo_classify, so a picked index maps straight to its id. For
                        // example, index 2 shows the third name and sets plantTypeId to
                        // zuo_classify[2].id.
                        ll_zhi_wu.click { _ ->
                            PublicDialog.dialogRating(this, "请选择植物类型", plantTypeList) { index ->
                                tv_zhi_wu.text = plantTypeList[index]
                                plantTypeId = it.data.zuo_classify[index].id
                            }.show()
                        }

                        val numList = arrayListOf<String>()
                        for (list in it.data.plants) {
                            numList.add(list.z_name)
                        }

                        // Works the same way as the plant type picker: numList follows the order
                        // of plants, so index i sets numberId to plants[i].id.
                        ll_number.click { _ ->
                            PublicDialog.dialogRating(this, "请选择植物数量", numList) { index ->
                                tv_number.text = numList[index]
                                numberId = it.data.plants[index].id
                            }.show()
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                }))
    }
}
