/*
 * Immutable data class with one property per member field, so equals, hashCode, toString, copy and
 * componentN cover every listed property.
 */
package com.galrolor.agriculture.data

/**
 * Amounts such as balance and commission are Strings, phone is a Long, and qr_code is Any, so
 * callers must check qr_code's type before use.
 */
data class Member(
    val add_time: String,
    val address: String,
    val age: Int,
    val all_commission: String,
    val area: String,
    val avatar: String,
    val balance: String,
    val city: String,
    val commission: String,
    val consumption: String,
    val id: Int,
    val is_del: Int,
    val lei_point: Int,
    val m_type: Int,
    val name: String,
    val openid: String,
    val p_id: Int,
    val password: String,
    val ph_code: String,
    val phone: Long,
    val plant_num: String,
    val point: Int,
    val province: String,
    val qr_code: Any,
    val sex: Int,
    val sign_all: Int,
    val sign_day: Int,
    val status: Int,
    val true_name: String,
    val unin_id: String,
    val vip_id: Int,
    val wx_avatar: String,
    val zuo_name: String
)
