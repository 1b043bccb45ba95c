/*
 * Builds a menu row with a divider from XML. The two-argument constructor inflates
 * my_menu_option_view, adds it as the only child, and applies the MyMenuOption attributes to the
 * start and end labels and to the down_line view. Padding, colours, hint and the optional trailing
 * bitmap are read in turn, and the TypedArray is recycled only after the last read. At run time
 * both setters write a label and also control the row's visibility, so whichever setter ran last
 * decides whether the row is shown.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galrolor.agriculture.R
import com.galrolor.agriculture.utils.DisplayUtil

/**
 * Same row as MyMenu, plus a divider line (down_line) controlled by menuShowArrow.
 * tvStart/tvEnd exist only when the view is built from XML.
 */
class MyMenuOption : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.my_menu_option_view, null)
        tvStart = view.findViewById(R.id.tv_start)
        tvEnd = view.findViewById(R.id.tv_end)
        var downLine = view.findViewById<View>(R.id.down_line)
        addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.MyMenuOption
        )
        tvStart.text = a.getString(R.styleable.MyMenuOption_menuStartText)
        // When menuStartPaddingLeft is missing, the fallback is the DisplayUtil.dip2px result for
        // 5. The float pixel value is truncated by toInt when it is applied.
        var sPaddingLeft = a.getDimension(
            R.styleable.MyMenuOption_menuStartPaddingLeft,
            DisplayUtil.dip2px(
                context,
                5f
            ).toFloat()
        )
        var sPaddingRight = a.getDimension(
            R.styleable.MyMenuOption_menuEndPaddingRight,
            DisplayUtil.dip2px(
                context,
                5f
            ).toFloat()
        )
        var sTextColor =
            a.getColor(
                R.styleable.MyMenuOption_menuStartTextColor,
                ContextCompat.getColor(context, R.color.black_66)
            )
        var eTextColor =
            a.getColor(
                R.styleable.MyMenuOption_menuEndTextColor, ContextCompat.getColor(
                    context,
                    R.color.black_33
                )
            )
        var eTextHint = a.getString(R.styleable.MyMenuOption_menuEndHint)
        tvStart.setPadding(sPaddingLeft.toInt(), 0, 0, 0)
        tvEnd.setPadding(0, 0, sPaddingRight.toInt(), 0)
        tvStart.setTextColor(sTextColor)
        tvEnd.setTextColor(eTextColor)
        tvEnd.text = a.getString(R.styleable.MyMenuOption_menuEndText)
        tvEnd.hint = eTextHint
        val drawable = a.getDrawable(R.styleable.MyMenuOption_menuEndDrawable)
        // Any drawable that is not a bitmap becomes null here and is skipped below.
        val bitmapDrawable = drawable as? BitmapDrawable
        val showArrow = a.getBoolean(R.styleable.MyMenuOption_menuShowArrow, true)
        // menuShowArrow defaults to true. When it is false, INVISIBLE is used rather than GONE, so
        // the divider keeps its space and the row height stays the same.
        if (showArrow) {
            downLine.visibility = View.VISIBLE
        } else {
            downLine.visibility = View.INVISIBLE
        }
        if (bitmapDrawable != null) {
            tvEnd.text = tvEnd.text.toString()
            bitmapDrawable.setBounds(
                0,
                0,
                bitmapDrawable.minimumWidth,
                bitmapDrawable.minimumHeight
            ) //必须设置图片大小,否则不显示
            tvEnd.setCompoundDrawables(null, null, bitmapDrawable, null)
        }
        // This is a gap in pixels between the end text and its drawable, set whether or not a
        // drawable was attached.
        tvEnd.compoundDrawablePadding = 15
        a.recycle()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    lateinit var tvStart: TextView
    lateinit var tvEnd: TextView

    /**
     * 设置EndText
     */
    fun setEndText(value: String?) {
        // Null, empty or "null" hides the whole row, not just tvEnd; the end text keeps its old
        // value.
        if (null == value) {
            visibility = View.GONE
        } else {
            if (value == "" || value == "null") {
                visibility = View.GONE
            } else {
                tvEnd.text = value
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 设置startText
     */
    fun setStartText(value: String?) {
        // Shares the row's visibility with setEndText. For example, setStartText("Area") followed
        // by setEndText("") leaves the row gone. In the reverse order the row is visible, and
        // tvEnd still shows whatever text it held before.
        if (null == value) {
            visibility = View.GONE
        } else {
            if (value == "" || value == "null") {
                visibility = View.GONE
            } else {
                tvStart.text = value
                visibility = View.VISIBLE

            }
        }
    }
}
