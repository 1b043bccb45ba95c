/*
 * Immutable record of ten required fields; the ids and status are Int, the rest String.
 */
package com.galrolor.agriculture.entity

data class WxGoodsHuobaoBean(
    val add_time: String,
    val avatar: String,
    val first_image: String,
    val g_name: String,
    val good_id: Int,
    val id: Int,
    val mem_id: Int,
    val name: String,
    val status: Int,
    val wx_avatar: String
)
