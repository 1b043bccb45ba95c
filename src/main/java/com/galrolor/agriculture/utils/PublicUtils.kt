package com.galrolor.agriculture.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.home.example.ExampleActivity
import com.galrolor.agriculture.ui.home.example.ExampleDetailsActivity
import com.galrolor.agriculture.ui.home.info.InformationActivity
import com.galrolor.agriculture.ui.home.info.InformationDetailsActivity
import com.galrolor.agriculture.ui.home.inquiry.IssueDetailsActivity
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.ui.mine.UserInfoActivity
import com.galrolor.agriculture.ui.taught.VideoDetailsActivity
import com.galrolor.agriculture.ui.taught.VideoListActivity
import org.jetbrains.anko.startActivity
import com.galrolor.agriculture.utils.imagePreview.MyViewInfo
import com.previewlibrary.GPreviewBuilder

object PublicUtils {

    /** null、空字符串、空集合为空；其它对象（数字等）不为空 */
    fun isNotEmpty(value: Any?): Boolean = when (value) {
        null -> false
        is CharSequence -> value.isNotEmpty()
        is Collection<*> -> value.isNotEmpty()
        is Map<*, *> -> value.isNotEmpty()
        is Array<*> -> value.isNotEmpty()
        else -> true
    }

    fun isEmpty(value: Any?): Boolean = !isNotEmpty(value)

    /** 依次检查输入框，第一个为空的提示其 hint 并返回 false */
    fun checkInput(vararg views: TextView): Boolean {
        for (view in views) {
            if (view.text.toString().trim().isEmpty()) {
                val hint = view.hint?.toString()
                Toast.makeText(view.context, if (isNotEmpty(hint)) hint else "请填写完整信息", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    @JvmName("checkInputArray")
    fun checkInput(views: Array<TextView>): Boolean = checkInput(*views)

    /** 复制到剪贴板 */
    fun copy(context: Context, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /** 显示富文本（HTML），图片按屏宽缩放，相对地址以 baseUrl 为准 */
    fun loadDataWith(webView: WebView, html: String?) {
        val page = "<html><head><meta name=\"viewport\" content=\"width=device-width\">" +
                "<style>img{max-width:100%;height:auto}</style></head><body>${html ?: ""}</body></html>"
        webView.loadDataWithBaseURL(RetrofitClient.baseUrl, page, "text/html", "utf-8", null)
    }

    /** 在页面内打开网址 */
    fun loadUrlWebView(webView: WebView, url: String) {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }

    /** 把文字中《…》部分变为可点击链接 */
    fun initSpannableTXT(textView: TextView, onClick: () -> Unit) {
        val text = textView.text.toString()
        val start = text.indexOf('《').takeIf { it >= 0 } ?: 0
        val end = text.lastIndexOf('》').takeIf { it >= start } ?.plus(1) ?: text.length
        val span = SpannableString(text)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = span
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** 轮播图跳转，model 同分享类型：0 案例，1 问题，2 视频，3 资讯，5 商品 */
    fun bannerSkip(context: Context, model: Int, resourceId: Int) {
        when (model) {
            0 -> ExampleDetailsActivity.open(context, resourceId.toString())
            1 -> IssueDetailsActivity.open(context, resourceId)
            2 -> VideoDetailsActivity.open(context, resourceId.toString())
            3 -> InformationDetailsActivity.open(context, resourceId.toString())
            5 -> GoodsDetailsActivity.open(context, resourceId, 0)
        }
    }

    /** 任务"去完成"：1 阅读资讯，2 发表评论，3 点赞，4 观看视频，5 完善资料 */
    fun taskSkip(context: Context, type: Int) {
        when (type) {
            1 -> context.startActivity<InformationActivity>()
            2, 3 -> context.startActivity<ExampleActivity>()
            4 -> VideoListActivity.open(context, "", "更多视频")
            5 -> context.startActivity<UserInfoActivity>()
        }
    }

    /** 大图预览，地址相对 baseUrl */
    fun toOpenPreview(context: Context?, urls: ArrayList<String>, position: Int, singleFling: Boolean) {
        val list = urls.map { MyViewInfo("${RetrofitClient.baseUrl}$it").apply { setBounds(Rect()) } }
        GPreviewBuilder.from(context as Activity)
            .setData(list)
            .setCurrentIndex(position)
            .setSingleFling(singleFling)
            .setDrag(false)
            .setType(GPreviewBuilder.IndicatorType.Dot).start()
    }
}
