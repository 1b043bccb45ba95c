package com.galrolor.agriculture.utils

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog

object MaterialDialogUtils {
    /** 转圈加载框，调用 show() 显示并得到对话框 */
    @JvmStatic
    fun showIndeterminateProgressDialog(context: Context, content: String, cancelable: Boolean): MaterialDialog.Builder =
        MaterialDialog.Builder(context).content(content).progress(true, 0).cancelable(cancelable)
}
