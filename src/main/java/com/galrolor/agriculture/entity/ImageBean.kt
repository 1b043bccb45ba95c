package com.galrolor.agriculture.entity

// 图片bean
data class ImageBean(
    val content: List<String>
)
