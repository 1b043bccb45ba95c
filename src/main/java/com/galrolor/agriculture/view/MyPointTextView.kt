/*
 * Count badge that sets its own visibility on every setText: GONE when the text is null, empty or
 * exactly "0", and VISIBLE otherwise, so "00" or " 0" still shows.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * 数量角标：数量为空或 0 时隐藏
 */
class MyPointTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        val value = text?.toString() ?: ""
        visibility = if (value.isEmpty() || value == "0") View.GONE else View.VISIBLE
    }
}
