package com.galrolor.agriculture.utils.imagePreview

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.previewlibrary.enitity.IThumbViewInfo

/**
 * 预览图片信息：地址与缩略图位置
 */
class MyViewInfo(private val url: String) : IThumbViewInfo {
    private var bounds: Rect? = null
    private var videoUrl: String? = null

    fun setBounds(bounds: Rect) {
        this.bounds = bounds
    }

    override fun getUrl(): String = url

    override fun getBounds(): Rect? = bounds

    override fun getVideoUrl(): String? = videoUrl

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeParcelable(bounds, flags)
        dest.writeString(videoUrl)
    }

    companion object CREATOR : Parcelable.Creator<MyViewInfo> {
        override fun createFromParcel(source: Parcel) = MyViewInfo(source.readString() ?: "").apply {
            bounds = source.readParcelable(Rect::class.java.classLoader)
            videoUrl = source.readString()
        }

        override fun newArray(size: Int) = arrayOfNulls<MyViewInfo>(size)
    }
}
