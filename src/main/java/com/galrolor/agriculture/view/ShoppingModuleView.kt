/*
 * A quantity stepper view. It inflates a layout that holds a number display and minus and plus
 * buttons, keeps the count in number, and reports each step through a callback. The buttons do
 * nothing until initModuleView runs, because that call sets the starting count, stores the
 * callback and then wires the click handlers. The handlers keep the count within 1..MAX_NUM.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R

class ShoppingModuleView : LinearLayout {
    /**
     * This property is declared above the init block, so the layout is already inflated when init
     * adds it. It is inflated with a null parent, so init supplies the wrap-content size.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.view_shopping_modle, null)
    var number: Int = 1
    /**
     * Upper bound for the plus button. It is read on every click, so a new value set before a
     * click takes effect at once.
     */
    var MAX_NUM: Int = 999

    private lateinit var onNumChange: (type: Int) -> Unit

    init {
        // every constructor shows the inflated layout
        addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attributeSet,
        defStyleAttr,
        defStyleRes
    )

    private fun initView(v: View) {
        v.findViewById<TextView>(R.id.tv_number).text = "$number"
        // 减
        v.findViewById<TextView>(R.id.img_jian).click(0L) {
            // The count never drops below 1 through this button. For example, 2 becomes 1 and
            // fires onNumChange(1). At 1 only a toast shows and the callback is not called.
            if (number > 1) {
                number--
                v.findViewById<TextView>(R.id.tv_number).text = "$number"
                onNumChange.invoke(1)
            } else {
                Toast.makeText(context, "购买数量不能小于1", Toast.LENGTH_SHORT).show()
            }
        }
        // 加
        v.findViewById<TextView>(R.id.img_jia).click(0L) {
            // With MAX_NUM 999, a count of 998 becomes 999 and fires onNumChange(0), so 0 marks an
            // increment. At 999 only a toast shows.
            if (number < MAX_NUM) {
                number++
                v.findViewById<TextView>(R.id.tv_number).text = "$number"
                onNumChange.invoke(0)
            } else {
                Toast.makeText(context, "已超过最大购买数量", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * curNum is not checked against 1..MAX_NUM. An out-of-range value is shown as given, and only
     * the button handlers enforce the bounds.
     */
    fun initModuleView(curNum: Int, onNumChange: (type: Int) -> Unit) {
        this.number = curNum
        this.onNumChange = onNumChange
        initView(view)
    }
}
