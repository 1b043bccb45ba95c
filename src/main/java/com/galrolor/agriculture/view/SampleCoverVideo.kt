/*
 * Video player with a cover picture: a center-cropped ImageView goes in at child index 0, filling
 * the player beneath its other views, and loadCoverImage loads a URL into it through Glide,
 * showing the given resource until the picture arrives.
 */
package com.galrolor.agriculture.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 带封面的视频播放器
 */
class SampleCoverVideo(context: Context, attrs: AttributeSet?) : StandardGSYVideoPlayer(context, attrs) {
    val coverImage = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(coverImage, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun loadCoverImage(url: String, res: Int) {
        Glide.with(context).load(url).placeholder(res).into(coverImage)
    }
}
