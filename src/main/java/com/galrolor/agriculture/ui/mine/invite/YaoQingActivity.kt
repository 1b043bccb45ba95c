/*
 * Lets the user enter an invitation code and submit it to the server. The confirm button checks
 * the field with PublicUtils.checkInput before submitData sends its text. On success the server's
 * message is shown, the screen closes and the string refresh_mini_info is posted on the default
 * EventBus for any subscriber listening for it.
 */
package com.galrolor.agriculture.ui.mine.invite

import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

//邀请码
class YaoQingActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_yao_qing

    override fun initView() {

    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click {
            finish()
        }
        findViewById<Button>(R.id.btQueDing).click {
            // Nothing is sent when checkInput rejects the field, so submitData only ever sees text
            // that passed that check.
            if (PublicUtils.checkInput(findViewById<EditText>(R.id.et_yao_qing_ma))) {
                submitData()
            }
        }
    }

    private fun submitData() {
        showDialog(getString(R.string.submit_data))

        composite.add(
            api.appYaoCodeSave(
                findViewById<EditText>(R.id.et_yao_qing_ma).text.toString()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(
                            this,
                            it.msg,
                            Toast.LENGTH_SHORT
                        ).show()
                        // finish only schedules the close, so the event post that follows still
                        // runs; a failed check or an error skips both.
                        finish()
                        EventBus.getDefault().post("refresh_mini_info")
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    override fun initData() {

    }
}
