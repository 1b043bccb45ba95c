package com.galrolor.agriculture.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/**
 * 获取验证码按钮：start() 后倒计时，期间不可点击
 */
class CountDownButton(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var millis = 60_000L
    private var countingColor = currentTextColor
    private var normalColor = currentTextColor
    private var timer: CountDownTimer? = null

    init {
        if (text.isNullOrEmpty()) text = "获取验证码"
    }

    /** 倒计时中与可点击时的文字颜色（颜色资源） */
    fun setCountDownColor(counting: Int, normal: Int) {
        countingColor = ContextCompat.getColor(context, counting)
        normalColor = ContextCompat.getColor(context, normal)
        setTextColor(normalColor)
    }

    fun setCountDownMillis(millis: Long) {
        this.millis = millis
    }

    fun start() {
        timer?.cancel()
        isEnabled = false
        setTextColor(countingColor)
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(left: Long) {
                text = "${(left + 999) / 1000}s后重发"
            }

            override fun onFinish() {
                text = "重新获取"
                isEnabled = true
                setTextColor(normalColor)
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }
}
