/*
 * Pairs a list of banner entries with a list of goods entries in one immutable value; the nested
 * classes are plain data holders whose equality and copy come from data-class generation.
 */
package com.galrolor.agriculture.entity

data class KanJiaBean(
    val banar: List<Banar>,
    val goods: List<Good>
) {
    /**
     * One banner entry: an image string plus integer id, status and type.
     */
    data class Banar(
        val add_time: String,
        val b_image: String,
        val id: Int,
        val status: Int,
        val suffix: String,
        val type: Int
    )

    /**
     * Price fields differ in type: price and market_price are Int, min_price is String and
     * net_profit is Any, so reading net_profit needs a type check or cast.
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
        val join_members: Int,
        val market_price: Int,
        val min_price: String,
        val net_profit: Any,
        val price: Int,
        val sales: Int,
        val sort: Int,
        val status: Int,
        val stock: Int,
        val tuan_time: String,
        val tuan_times: String
    )
}
