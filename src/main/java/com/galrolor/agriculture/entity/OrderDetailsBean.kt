/*
 * Holds one order's details as immutable values, with its line items held in the nested Unit class
 * and listed under units.
 */
package com.galrolor.agriculture.entity

/**
 * Money fields such as all_price, shi_price and youfei are Strings, so any arithmetic must parse
 * them first; fields typed Any accept values of any type without a check.
 */
data class OrderDetailsBean(
    val add_time: String,
    val youfei: String,
    val address: String,
    val address_long_lat: Any,
    val address_name: String,
    val all_price: String,
    val commission: String,
    val coupon_id: Int,
    val huo_time: Int,
    val id: Int,
    val invite_id: Int,
    val logis_name: String,
    val logis_num: String,
    val mem_id: Int,
    val model: Int,
    val openid: Any,
    val order_num: String,
    val order_type: Int,
    val over_time: Any,
    val p_id_order: Int,
    val pay_time: Any,
    val phone: String,
    val ragion: String,
    val remake: String,
    val settlement_id: Int,
    val shi_price: String,
    val status: Int,
    val timetemp: Int,
    val type: Int,
    val units: List<Unit>,
    val wx_order_id: Any
) {
    /**
     * Inside OrderDetailsBean this name shadows Kotlin's built-in Unit, so List<Unit> in units
     * means this class; code outside must write OrderDetailsBean.Unit.
     */
    data class Unit(
        val add_time: String,
        val brand_id: Int,
        val cart_id: Any,
        val first_image: String,
        val g_name: String,
        val good_id: Int,
        val id: Int,
        val is_huo: Int,
        val market_price: String,
        val num: Int,
        val order_id: Int,
        val is_comment: Int,
        val seckill_unit_id: Int,
        val status: Int,
        val un_price: String,
        val unit: String
    )
}
