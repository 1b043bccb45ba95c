/*
 * Builds the placeholder view shown when a list has nothing to display. It inflates
 * layout_not_data_view without a parent and fills an image, a message and an optional bottom
 * button. Callers such as an adapter's empty view take the returned view. The five-argument
 * overload shows the button only for non-empty text and wires its click to the given callback. The
 * three-argument overload always hides the button and needs no callback.
 */
package com.galrolor.agriculture.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R

object NotDataView {
    /**
     * 无数据页面展示
     * @param drawable 不同模块的图片
     * @param contentStr 展示的文字说明
     * @param notDataBottomStr “底部按钮“ 的说明文字
     * @param notDataBottomClickCallBack 底部按钮的点击事件
     */
    fun getNotDataView(
        context: Context,
        @DrawableRes drawable: Int,
        contentStr: String? = "暂无数据",
        notDataBottomStr: String = "",
        notDataBottomClickCallBack: () -> Unit
    ): View {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.layout_not_data_view, null)
        val img: ImageView = view.findViewById(R.id.img)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val notDataBottom: TextView = view.findViewById(R.id.not_data_bottom)
        //当未传递"底部按钮文字内容",就不会展示此按钮 默认不展示
        if (notDataBottomStr == "") {
            notDataBottom.visibility = View.GONE
        } else {
            notDataBottom.visibility = View.VISIBLE
            notDataBottom.text = notDataBottomStr
            notDataBottom.click { notDataBottomClickCallBack.invoke() }
        }
        //设置图片
        img.setImageDrawable(ContextCompat.getDrawable(context, drawable))
        // A null contentStr leaves the message text empty.
        tvContent.text = contentStr
        return view
    }

    fun getNotDataView(
        context: Context,
        @DrawableRes drawable: Int,
        contentStr: String? = "暂无数据",
    ): View {

        val view: View =
            LayoutInflater.from(context).inflate(R.layout.layout_not_data_view, null)
        val img: ImageView = view.findViewById(R.id.img)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val notDataBottom: TextView = view.findViewById(R.id.not_data_bottom)

        // Hidden unconditionally, since this overload takes no button text or callback.
        notDataBottom.visibility = View.GONE

        //设置图片
        if (drawable != 0) {
            img.setImageDrawable(ContextCompat.getDrawable(context, drawable))
        }
        tvContent.text = contentStr

        return view
    }
}
