/*
 * Builds a labelled menu row from XML. The two-argument constructor inflates my_menu_view, adds it
 * as the only child, and then reads the MyMenu attributes into the start and end TextViews: text,
 * padding, colour, hint and an optional trailing image. After construction, setStartText and
 * setEndText change the labels at run time, and setEndText also decides whether the whole row is
 * shown.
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

class MyMenu : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflated without a parent, so the layout root's own params are not used; addView below
        // gives it wrap_content in both dimensions.
        val view = LayoutInflater.from(context).inflate(R.layout.my_menu_view, null)
        tvStart = view.findViewById(R.id.tv_start)
        tvEnd = view.findViewById(R.id.tv_end)
        addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.MyMenu
        )
        tvStart.text = a.getString(R.styleable.MyMenu_menuStartText)
        // getDimension returns pixels as a float. When the attribute is absent, the
        // DisplayUtil.dip2px result for 5 is used, and toInt truncates the value when it is
        // applied.
        var sPaddingLeft = a.getDimension(
            R.styleable.MyMenu_menuStartPaddingLeft,
            DisplayUtil.dip2px(
                context,
                5f
            ).toFloat()
        )
        var sPaddingRight = a.getDimension(
            R.styleable.MyMenu_menuEndPaddingRight,
            DisplayUtil.dip2px(
                context,
                5f
            ).toFloat()
        )
        var sTextColor = a.getColor(
            R.styleable.MyMenu_menuStartTextColor, ContextCompat.getColor(
                context,
                R.color.black_66
            )
        )
        var eTextColor =
            a.getColor(
                R.styleable.MyMenu_menuEndTextColor, ContextCompat.getColor(
                    context,
                    R.color.black_33
                )
            )
        var eTextHint =
            a.getString(R.styleable.MyMenu_menuEndHint)
        tvStart.setPadding(sPaddingLeft.toInt(), 0, 0, 0)
        tvEnd.setPadding(0, 0, sPaddingRight.toInt(), 0)
        tvStart.setTextColor(sTextColor)
        tvEnd.setTextColor(eTextColor)
        tvEnd.text = a.getString(R.styleable.MyMenu_menuEndText)
        tvEnd.hint = eTextHint
        // Only a BitmapDrawable is attached; the safe cast turns any other drawable type into
        // null, and it is then ignored.
        val drawable = a.getDrawable(R.styleable.MyMenu_menuEndDrawable)
        val bitmapDrawable = drawable as? BitmapDrawable
        val showArrow = a.getBoolean(R.styleable.MyMenu_menuShowArrow, true)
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
        // This is a gap in pixels between the end text and its drawable, and it is set even when
        // no drawable was attached.
        tvEnd.compoundDrawablePadding = 15
        // All attribute reads must come before this line, because the TypedArray is handed back
        // here.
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

    /**
     * Assigned only in the two-argument constructor, so a view built through any other constructor
     * throws on first access, including from the setters.
     */
    lateinit var tvStart: TextView
    lateinit var tvEnd: TextView

    /**
     * 设置EndText
     */
    fun setEndText(value: String?) {
        // Null, empty and the literal string "null" all hide the entire row, not only tvEnd. A
        // later valid call such as setEndText("12") sets the text and makes the row visible again.
        if (null == value) {
            visibility = View.GONE
        } else {
            if (value == "" || value == "null") {
                visibility = View.GONE
            } else {
                tvEnd.setText(value)
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 设置startText
     */
    fun setStartText(value: String?) {
        // For invalid input, both the current start text and the row's visibility stay as they
        // were.
        if (null == value || value == "" || value == "null") {

        } else {
            tvStart.setText(value)
        }
    }
}
