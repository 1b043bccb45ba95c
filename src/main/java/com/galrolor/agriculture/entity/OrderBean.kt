/*
 * Holds an order as immutable data with its goods as nested GoodBean items; equality compares
 * every field, the goods list included.
 */
package com.galrolor.agriculture.entity

data class OrderBean(
    val goods: List<GoodBean>,
    val id: Int,
    val order_num: String,
    val shi_price: String,
    val model: Int,
    val type: Int
) {
    /**
     * Prices are kept as strings; cart_id is typed Any.
     */
    data class GoodBean(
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
        val seckill_unit_id: Int,
        val status: Int,
        val un_price: String,
        val unit: String
    )
}
