/*
 * Feedback screen: the user types feedback, may fill the et_qq field and may attach up to six
 * pictures. On submit, the feedback text is checked first, then any pictures are uploaded through
 * the BaseUpLoadActivity helpers. Only after that is the save request sent with the image string
 * returned by the server. After a successful save, the activity closes, either at once or after a
 * points dialog.
 */
package com.galrolor.agriculture.ui.mine.setting

import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseUpLoadActivity
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.view.MyLimitInputEditTextView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class YiJianActivity : BaseUpLoadActivity() {

    override fun layoutId(): Int = R.layout.activity_yi_jian

    override fun initData() {
    }

    /**
     * Picture selection is delegated to the base class adapter, which fills picList, the list
     * checked on submit.
     */
    override fun initView() {
        //RecyclerView绑定adapter,maxNumber：最大上传数量，其余参数取默认值
        initImageAdapter(findViewById<RecyclerView>(R.id.recycler_pic), maxCount = 6)
    }

    override fun initListener() {

        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click {
            finish()
        }
        //提交
        findViewById<Button>(R.id.bt_submit).click {
            //判断输入内容是否为空
            if (PublicUtils.isNotEmpty(findViewById<MyLimitInputEditTextView>(R.id.et_content).getInputText())) {
                //图片不为空上传图片，获取服务器返回图片地址
                if (PublicUtils.isNotEmpty(picList)) {
                    // submit runs inside the upload callback, so the save request is sent only
                    // after the server has returned the picture addresses; only the first callback
                    // value is forwarded.
                    uploadImagesOrFiles { tupians, wenjians ->
                        submit(tupians)
                    }
                } else {
                    // With no pictures attached, an empty string is sent as the picture field.
                    submit("")
                }
            } else {
                Toast.makeText(this, "请输入反馈内容！", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * 意见反馈
     * */
    fun submit(tuPians: String) {
        // The loading dialog opened here is closed by errorWithToastCloseLoading if the request
        // fails.
        showDialog(getString(R.string.submit_data))
        // The text is read when the request is made; the network call runs on the io scheduler,
        // the result is handled on the main thread, and the subscription is held in composite.
        composite.add(api.wxOpinionSave(findViewById<MyLimitInputEditTextView>(R.id.et_content).getInputText(), findViewById<EditText>(R.id.et_qq).text.toString(), tuPians)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // point_status 1 shows the points dialog with user_point, and the activity
                        // finishes only from that dialog's callback; any other value finishes
                        // immediately.
                        if (it.data!!.point_status == 1) {
                            PublicDialog.dialogIntegral(this, it.data!!.user_point, {
                                finish()
                            })
                        } else {
                            finish()
                        }
                        // The server message is toasted in both branches.
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                    }

                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }
}
