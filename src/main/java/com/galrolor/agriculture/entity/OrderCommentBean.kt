/*
 * Holds one ordered good as immutable data, with an is_comment field alongside fields that mirror
 * OrderBean.GoodBean except brand_id.
 */
package com.galrolor.agriculture.entity

data class OrderCommentBean(
    val add_time: String,
    val cart_id: Any,
    val first_image: String,
    val g_name: String,
    val good_id: Int,
    val id: Int,
    val is_comment: Int,
    val is_huo: Int,
    val num: Int,
    val order_id: Int,
    val seckill_unit_id: Int,
    val status: Int,
    val un_price: String,
    val market_price: String,
    val unit: String
)
