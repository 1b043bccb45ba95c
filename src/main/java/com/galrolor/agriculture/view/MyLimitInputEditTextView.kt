/*
 * Text input with a live character counter. The constructor reads the max and input_hint
 * attributes, caps the EditText with a LengthFilter, and rewrites a typed/max label on every
 * change. Callers read the text through getInputText.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.galrolor.agriculture.R

class MyLimitInputEditTextView : LinearLayout {
    /**
     * Default limit used when the max attribute is absent; it is read once in the constructor to
     * build the filter.
     */
    var maxCount = 300
    var input_hint: String? = null
    lateinit var etInput: EditText

    fun getInputText(): String = etInput.text.toString()

    constructor(context: Context?) : this(context, null)

    /**
     * All setup lives here, and the one-argument constructor delegates to it; a null context fails
     * at once on the !! call.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.my_limit_input_view, null)
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val typedArray =
            context!!.obtainStyledAttributes(attrs, R.styleable.MyLimitInputEditTextView)
        maxCount = typedArray.getInt(R.styleable.MyLimitInputEditTextView_max, maxCount)
        input_hint = typedArray.getString(R.styleable.MyLimitInputEditTextView_input_hint)
        typedArray.recycle()
        etInput = view.findViewById(R.id.et_input)
        // Without the input_hint attribute, a fixed default hint is shown.
        if (input_hint == null) {
            etInput.hint = "说点什么吧…"
        } else {
            etInput.hint = input_hint
        }


        val tvLimit = view.findViewById<TextView>(R.id.tv_limit)
        // The filter takes maxCount as it is now. Assigning maxCount later changes only the
        // counter text, not the real limit.
        etInput.filters = arrayOf(InputFilter.LengthFilter(maxCount))
        tvLimit.text = "0/$maxCount"
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (etInput.text.toString().length > maxCount) {
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Because the filter stops input at maxCount, with the default limit the label
                // runs from 0/300 up to 300/300.
                tvLimit.text = etInput.text.toString().length.toString() + "/" + maxCount
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

    }
}
