package com.galrolor.agriculture.entity

// 商品bean
data class GoodBean(
    val add_time: String,
    val brand_id: Int,
    val can_counts: Int,
    val classify_id: Int,
    val commision: Int,
    val desc: String,
    val fen_image: String,
    val first_image: String,
    val g_name: String,
    val get_point: Int,
    val id: Int,
    val images: String,
    val is_free: Int,
    val is_hot: Int,
    val is_new: Int,
    val is_recom: Int,
    val is_up: Int,
    val market_price: String,
    val unit: String,
    val min_price: String,
    val net_profit: Any,
    val price: String,
    val sales: Int,
    val sort: Int,
    val status: Int,
    val stock: String,
    val tuan_time: String,
    val tuan_times: String
)
