/*
 * Text view whose hint becomes "暂无" when the layout sets none, so empty text still shows
 * something.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 文本框：内容为空时显示其 hint（未设置时为"暂无"）
 */
class MyBlankTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        if (hint == null) hint = "暂无"
    }
}
