package com.galrolor.agriculture.entity

// 农业助手bean
data class HelperBean(
    val add_time: String,
    val content: String,
    val id: Int,
    val status: Int,
    val title: String
)
