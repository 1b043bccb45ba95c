/*
 * Shows short toasts for failed network results and closes the loading dialog when the context is
 * a BaseActivity. checkSucceed treats code 200 as success and toasts the server's msg otherwise,
 * while the error variants turn a Throwable or string into text, skip it if that same text is
 * already on screen, and then toast it. showToast writes the shared showWord and toast fields, and
 * isSameToastShow reads them to suppress duplicates.
 */
package com.galrolor.agriculture.retrofit

import android.content.Context
import android.widget.Toast
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.entity.base.BaseResponse
import java.net.UnknownHostException

object NetCheckUtils {

    /**
     * Text of the most recent toast, compared with each new message to suppress repeats.
     */
    var showWord = ""
    lateinit var toast: Toast

    /**
     * 判断请求是否成功
     */
    fun checkSucceed(context: Context, data: BaseResponse): Boolean {
        if (context is BaseActivity) context.dismissDialog()
        return if (data.code == 200) {
            true
        } else {
            showToast(context, data.msg)
            false
        }
    }

    /**
     * 业务封装
     */
    private fun errorCoverForBusiness(context: Context?, error: Throwable): String? {
        // With no context no string resource can be loaded, so the raw exception message is used.
        if (context == null) return error.message
        return when (error) {
            is UnknownHostException -> context.getString(R.string.un_know_host)
            else -> error.message
        }
    }

    // 网络请求错误
    private fun errorWithToast(context: Context, error: Throwable) {
        errorCoverForBusiness(context, error).apply {
            // This return leaves errorWithToast itself, not just the apply block, so nothing is
            // shown for a duplicate.
            if (isSameToastShow(this)) return
            showToast(context, this)
        }
    }

    /**
     * 网络请求状态码不200
     */
    fun errorWithToast(context: Context, error: String?) {
        if (isSameToastShow(error)) return
        showToast(context, error)
    }

    fun errorWithToastCloseLoading(context: Context, error: Throwable) {
        // Runs after errorWithToast returns, so the dialog is dismissed even when the toast was
        // suppressed.
        errorWithToast(context, error).also { if (context is BaseActivity) context.dismissDialog() }
    }

    fun errorWithToastCloseLoading(context: Context, error: String?) {
        errorWithToast(context, error).also { if (context is BaseActivity) context.dismissDialog() }
    }

    private fun isSameToastShow(message: String?): Boolean {
        return if (::toast.isInitialized) {
            // A null view counts as not shown, so the message is toasted again.
            val shown = toast.view?.isShown ?: false
            shown && showWord == message
        } else false
    }

    private fun showToast(context: Context, msg: String? = "") {
        // A null msg becomes the text "null" here.
        showWord = msg.toString()
        toast = Toast.makeText(context, showWord, Toast.LENGTH_SHORT)
        toast.show()
    }


}
