/*
 * Holds one report's detail record as read-only properties, with no logic of its own.
 */
package com.galrolor.agriculture.entity

/**
 * Equality, hashCode, toString and copy are generated from all 24 constructor properties; none is
 * nullable or defaulted, so every value must be supplied.
 */
data class ReportDetailsBean(
    val add_time: String,
    val address: String,
    val age: Int,
    val avatar: String,
    val classify_id: Int,
    val id: Int,
    val is_over: Int,
    val mem_id: Int,
    val name: String,
    val num: Int,
    val plant_name: String,
    val order_sn: String,//订单编号
    val phone: Long,
    val sex: String,
    val status: Int,
    val wang_id: Int,
    val way: String,
    val wu_comp: String,
    val wu_order: String,
    val shou_address: String,//收货地址
    val shou_name: String,
    val shou_phone: String,
    val wx_name: String,
    val z_name: String
)
