/*
 * Serves one form for both adding and editing a shipping address. initData reads an optional
 * AddressBean extra to fill the form, and a nonzero id then selects the edit title and the edit
 * request on save. Saving checks the four inputs, shows a loading dialog and calls addAddress or
 * editAddress. Both send the same fields on an IO thread and handle the reply on the main thread.
 * On success they toast, close the screen and post "refresh_page" on EventBus so subscribers can
 * reload.
 */
package com.galrolor.agriculture.ui.mine.address

import android.content.Context
import android.widget.Toast

import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.entity.AddressBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_address.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class AddAddressActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_add_address

    override fun initView() {
    }

    private lateinit var bean: AddressBean
    /**
     * Stays 0 when no bean extra arrives, so 0 means "add" and any other value means "edit", both
     * for the title and for the save branch.
     */
    private var addressId: Int = 0//地址id
    /**
     * These three hold the separate parts that are sent to the server, while tv_city only shows
     * them joined, so "A", "B", "C" displays as "ABC".
     */
    var province = ""
    var city = ""
    var district = ""

    companion object {
        const val ADDRESS_BEAN = "address_bean"
        fun open(context: Context, bean: AddressBean) {
            context.startActivity<AddAddressActivity>(ADDRESS_BEAN to bean)
        }
    }

    override fun initData() {
        if (intent.hasExtra(ADDRESS_BEAN)) {
            // bean is assigned only here, so it must not be read when the extra is absent.
            bean = intent.getSerializableExtra(ADDRESS_BEAN) as AddressBean
            addressId = bean.id
            province = bean.province
            city = bean.city
            district = bean.area
            tv_city.text = province + city + district
            et_phone.setText(bean.phone)
            et_name.setText(bean.address_name)
            et_street.setText(bean.ragion)
            // Only a stored default of 1 ticks the box, matching the 1/0 flag that is sent on
            // save.
            check_def.isChecked = bean.default == 1
        }//新增则不用做任何操作哟

        if (addressId != 0) {
            title_bar.centerTextView.text = "修改收货地址"
        } else {
            title_bar.centerTextView.text = "新增收货地址"
        }
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
        btn_save.setOnClickListener {
            // Nothing is sent unless PublicUtils.checkInput accepts all four views.
            if (PublicUtils.checkInput(
                    et_name,
                    et_phone,
                    tv_city,
                    et_street
                )
            ) {//输入框都不为空
                // On failure, errorWithToastCloseLoading in the error callbacks closes this
                // dialog.
                showDialog(getString(R.string.submit_data))
                if (addressId != 0) {
                    editAddress()
                } else {
                    addAddress()
                }
            }
        }
        //省市区
        ll_city_picker.click {
            hideSoftKeyboard()
            // The callback overwrites all three parts at once, replacing values loaded from the
            // bean.
            PublicDialog.showCityPicker(this) { province: String, city: String, district: String ->
                this.province = province
                this.city = city
                this.district = district
                tv_city.text = province + city + district
            }
        }
    }

    private fun addAddress() {
        val def = if (check_def.isChecked) 1 else 0
        // The subscription is added to composite, which is supplied by BaseActivity.
        composite.add(
            api.addAddress(
                et_phone.text.toString(),
                et_name.text.toString(),
                province,
                city,
                district,
                et_street.text.toString(),
                def
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The toast, finish and event post happen only when checkSucceed accepts the
                    // response.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        finish()
                        //消息总线
                        EventBus.getDefault().post("refresh_page")
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    private fun editAddress() {
        val def =
            if (check_def.isChecked) 1 else 0
        composite.add(
            api.editAddress(
                et_phone.text.toString(),
                et_name.text.toString(),
                province,
                city,
                district,
                et_street.text.toString(),
                def,
                addressId, 0
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT)
                            .show()
                        finish()
                        //消息总线
                        EventBus.getDefault().post("refresh_page")
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

}
