/*
 * Holds one record as a read-only Kotlin data class, with a nested Good record in its good field.
 * Every property is a constructor val, so instances are built whole and changed only through copy.
 */
package com.galrolor.agriculture.entity

/**
 * Equality and hashCode cover all twenty-one properties, including the nested Good, because data
 * classes compare by their constructor properties.
 */
data class ZhiDetailsBean(
    val add_time: String,
    val avatar: String,
    val check_id: Int,
    val dan: Int,
    val good: Good,
    val good_id: Int,
    val id: Int,
    val j_du: String,
    val jia: Int,
    val lin: Int,
    val now_status: String,
    val now_zhi: String,
    val ph: Int,
    val resource: String,
    val salt: Int,
    val status: Int,
    val sugg: String,
    val type: Int,
    val wx_name: String,
    val z_name: String,
    val zhi: Int
) {
    /**
     * Nested rather than inner, so a Good keeps no reference to an enclosing bean; net_profit is
     * declared as non-null Any, so it has no fixed type.
     */
    data class Good(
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
        val min_price: String,
        val net_profit: Any,
        val price: String,
        val sales: Int,
        val sort: Int,
        val status: Int,
        val stock: Int,
        val tuan_time: String,
        val tuan_times: String
    )
}
