/*
 * Text view for a struck-through price: construction ORs the strike-through flag into the existing
 * paint flags and keeps the other flags.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 划线价（删除线）
 */
class MyLineTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
