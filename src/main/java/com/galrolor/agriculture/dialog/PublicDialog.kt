/*
 * Builds the app's reusable Android dialogs: a bottom wheel picker, confirm and agreement prompts,
 * a code entry prompt, a points notice and a province/city/district picker. Each builder inflates
 * a layout, sets gravity, cancel rules and window size, then wires its views so that they dismiss
 * the dialog and report to a Kotlin callback. The first four builders return the dialog without
 * showing it, so the caller must call show(). dialogIntegral and showCityPicker display their UI
 * themselves. The wheel picker keeps its selection in the object-wide curIndex, which every call
 * shares.
 */
package com.galrolor.agriculture.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.style.cityjd.JDCityConfig
import com.lljjcoder.style.cityjd.JDCityPicker
import com.galrolor.agriculture.R
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.mine.CommonWebViewActivity
import com.galrolor.agriculture.utils.PublicUtils

object PublicDialog {

    /**
     * Row picked in the latest dialogRating wheel. This object is a singleton, so opening a new
     * rating dialog overwrites the value for any earlier one.
     */
    var curIndex: Int = 0

    fun dialogRating(
        context: Context,
        title: String,
        list: ArrayList<String>,
        OnSelectItem: (Int) -> Unit
    ): Dialog {
        // The field outlives earlier dialogs, so it is reset here. Without the reset, confirming
        // without scrolling would report the previous dialog's row.
        curIndex = 0
        val dialog = Dialog(context, R.style.dialog_bottom_full)
        val view = View.inflate(context, R.layout.dialog_select_view, null)
        val options1 = view.findViewById<WheelView>(R.id.options1)
        val tvConfig = view.findViewById<TextView>(R.id.tv_config)
        // Only the close icon, the confirm view or the back key closes it. A tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        val window = dialog.window
        // Bottom gravity plus the MATCH_PARENT width set below makes a full-width sheet at the
        // screen's lower edge.
        window!!.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation)
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            if (dialog.isShowing) dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_title).text = title

        //设置是否循环
        options1.setCyclic(false)
        options1.setTextSize(13F)
        //设置行间距
        options1.setLineSpacingMultiplier(3F)

        // The index is zero-based. For example, with list ["A","B","C"], stopping on "C" stores 2.
        options1.setOnItemSelectedListener { index: Int ->
            curIndex = index
        }

        tvConfig.click {
            // Passes the index, not the string, so the caller maps it back with list[index]. If
            // the user never scrolls, 0 is passed, matching currentItem above.
            OnSelectItem.invoke(curIndex)
            if (dialog.isShowing) dialog.dismiss()
        }

        options1.currentItem = 0
        // The adapter shows the strings in list order, so each wheel row matches the list entry at
        // the same index.
        options1.adapter = ArrayWheelAdapter(list)
        window.setContentView(view)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog
    }

    fun commonDialog(
        context: Context,
        title: String,
        onSelBoolean: (Boolean) -> Unit
    ): Dialog {
        val dialog = Dialog(context, R.style.dialog_bottom_full)
        // Here a tap outside closes the dialog. Like the cancel button and the back key, it sends
        // no callback.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val window = dialog.window
        window!!.setGravity(Gravity.CENTER)
        val view = View.inflate(context, R.layout.dialog_confirm1, null)
        view.findViewById<TextView>(R.id.tv_message).text = title

        //弹出框配置
        window.setContentView(view)
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            // Only confirm reaches the caller, and always with true. This dialog never reports
            // false.
            onSelBoolean.invoke(true)
            dialog.dismiss()
        }
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        window.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        return dialog
    }

    fun protocolDialog(
        context: Context,
        onSelBoolean: (Boolean) -> Unit
    ): Dialog {
        val dialog = Dialog(context, R.style.dialog_bottom_full)
        // Outside taps are ignored, so the user must answer with a button or close it with the
        // back key.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(true)
        val window = dialog.window
        window!!.setGravity(Gravity.CENTER)
        val view = View.inflate(context, R.layout.dialog_protocol, null)
        //弹出框配置
        window.setContentView(view)

        //设置文字链接
        PublicUtils.initSpannableTXT(view.findViewById(R.id.tvHint)) {
            // The link opens a page from baseUrl in CommonWebViewActivity, while this dialog stays
            // open behind it.
            val url = RetrofitClient.baseUrl + "wx_xiyi?type=0"
            CommonWebViewActivity.open(context, url)
        }
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            onSelBoolean.invoke(true)
            dialog.dismiss()
        }
        val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            // Cancel reports false, so the caller learns of a refusal. The back key dismisses
            // without sending either value.
            onSelBoolean.invoke(false)
            dialog.dismiss()
        }
        window.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The embedded web view loads a page from the same base URL as the link, but with a
        // different type query.
        PublicUtils.loadUrlWebView(
            view.findViewById(R.id.web_xieyi),
            RetrofitClient.baseUrl + "wx_xiyi?type=1"
        )
        return dialog
    }


    fun dialogActivateVip(
        context: Context,
        onConfigCallBack: (String) -> Unit
    ): Dialog {
        val dialog = Dialog(context, R.style.dialog_bottom_full)
        val view = View.inflate(context, R.layout.dialog_vip_activate, null)
        val tvConfig = view.findViewById<TextView>(R.id.tv_config)
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        val window = dialog.window
        window!!.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BottomDialogAnimation)

        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            if (dialog.isShowing) dialog.dismiss()
        }
        tvConfig.click {
            // PublicUtils.checkInput decides whether the code field is acceptable. On false
            // nothing happens, and the dialog stays open.
            val isInputValid = PublicUtils.checkInput(view.findViewById<EditText>(R.id.et_code))
            if (isInputValid) {
                // The text is passed on exactly as typed, read again from the same field.
                onConfigCallBack.invoke(view.findViewById<EditText>(R.id.et_code).text.toString())
                if (dialog.isShowing) dialog.dismiss()
            }
        }
        window.setContentView(view)
        window.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }

    /**
     * 显示获得的积分
     */
    fun dialogIntegral(context: Context, integral: Int, onDismiss: () -> Unit = {}) {
        // Unlike the builders above, this one shows the dialog itself and returns nothing.
        val dialog = Dialog(context, R.style.dialog_bottom_full)
        val view = View.inflate(context, R.layout.dialog_integral, null)
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        val window = dialog.window
        window!!.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BottomDialogAnimation)
        // Prefixes the value with a plus sign, e.g. 30 becomes "+30".
        view.findViewById<TextView>(R.id.tv_integral).text = "+$integral"
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            if (dialog.isShowing) dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.bt_close).click {
            if (dialog.isShowing) dialog.dismiss()
        }
        // Runs however the dialog closes: the close icon, the bottom button or the back key.
        dialog.setOnDismissListener {
            onDismiss()
        }
        window.setContentView(view)
        window.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.show()
    }

    /**
     * 地址选择器
     */
    fun showCityPicker(context: Context, onSelCallBack: (String, String, String) -> Unit) {
        val jdCityPicker = JDCityPicker()
        val cfg = JDCityConfig.Builder().build()
        // PRO_CITY_DIS selects three levels, which is why onSelected receives a province, a city
        // and a district.
        cfg.showType = JDCityConfig.ShowType.PRO_CITY_DIS
        jdCityPicker.init(context)
        jdCityPicker.setConfig(cfg)
        jdCityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(
                province: ProvinceBean,
                city: CityBean,
                district: DistrictBean
            ) {
                // Only the name of each bean is passed on, in province, city, district order.
                onSelCallBack.invoke(province.name, city.name, district.name)
            }

            // Cancelling is silent. The callback is not called, so the caller keeps whatever
            // address it had before.
            override fun onCancel() {

            }
        })
        jdCityPicker.showCityPicker()

    }

}
