/*
 * Image view for banners that forwards window-focus changes to AppCompatImageView only when focus
 * is gained, so a loss of focus never reaches the superclass handling.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class MyBannerImageView:AppCompatImageView {

    private var type:Int=-1

    constructor(context : Context):super(context){
    }

    constructor(context: Context,attrs: AttributeSet?):super(context,attrs){
        MyBannerImageView(context)
    }

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        MyBannerImageView(context,attrs)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if(hasWindowFocus){
            super.onWindowFocusChanged(hasWindowFocus)
        }
    }

}
