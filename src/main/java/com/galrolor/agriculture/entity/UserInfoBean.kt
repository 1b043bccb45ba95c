/*
 * Holds one user record plus two integer counts as immutable values, with every property read-only
 * and non-nullable.
 */
package com.galrolor.agriculture.entity

/**
 * Data class equality, hashCode and toString compare dai_answer, dai_read and the whole nested
 * user.
 */
data class UserInfoBean(
    val dai_answer: Int,
    val dai_read: Int,
    val user: User
) {
    /**
     * Money-like fields such as balance and commission are typed String, while counters like point
     * are Int; qr_code is Any, so callers must check its runtime type.
     */
    data class User(
        val add_time: String,
        val address: String,
        val age: String,
        val all_commission: String,
        val avatar: String,
        val balance: String,
        val commission: String,
        val consumption: String,
        val id: Int,
        val is_del: Int,
        val lei_point: Int,
        val m_type: Int,
        val yao_code: String,
        val name: String,
        val openid: String,
        val p_id: String,
        val password: String,
        val ph_code: String,
        val province: String,
        val city: String,
        val area: String,
        val phone: String,
        val plant_name: String,
        val plant_num: Int,
        val point: Int,
        val qr_code: Any,
        val sex: Int,
        val sign_all: Int,
        val sign_day: Int,
        val status: Int,
        val true_name: String,
        val unin_id: String,
        val vip_id: Int,
        val wx_avatar: String,
        val z_name: String,
        val zuo_name: Int
    )
}
