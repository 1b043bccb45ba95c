/*
 * Immutable record of one user's profile, balance and point fields, with equality and copy
 * generated by the data class.
 */
package com.galrolor.agriculture.entity

data class User(
    val add_time: String,
    val address: String,
    val age: Int,
    val all_commission: String,
    val avatar: String,
    val balance: String,
    val commission: String,
    val consumption: String,
    val id: Int,
    val is_del: Int,
    val lei_point: String,
    val m_type: Int,
    val name: String,
    val openid: String,
    val p_id: Int,
    val password: String,
    val ph_code: String,
    val phone: Long,
    val plant_num: String,
    val point: String,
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
