package com.galrolor.agriculture.entity

// 文件上传返回
data class FileBean(
    val url: String
)
