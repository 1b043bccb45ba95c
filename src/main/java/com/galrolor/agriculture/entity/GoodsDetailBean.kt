/*
 * Immutable data holders for one goods detail, nesting a Good record, its GoodUnit options,
 * comments of the type QuestionDetailEntity.Comment and two integer counters, with property names
 * kept in snake case.
 */
package com.galrolor.agriculture.entity

import java.io.Serializable
import java.util.ArrayList

data class GoodsDetailBean(
    val carts: Int,
    val good: Good,
    val comments: List<QuestionDetailEntity.Comment>,
    val good_unit: ArrayList<GoodUnit>,
    val is_collect: Int
){
    /**
     * Prices are held as strings and counts as integers, while net_profit is typed Any, so it
     * accepts a value of any type.
     */
    data class Good(
        val add_time: String,
        val brand_id: Int,
        val can_counts: Int,
        val classify_id: Int,
        val commision: Int,
        val desc: String,
        val detail: String,
        val fen_image: String,
        val first_image: String,
        val g_name: String,
        val get_point: Int,
        val id: Int,
        val good_id: Int,
        val unit_id:Int,
        val images:MutableList<String>,
        val is_free: Int,
        val is_hot: Int,
        val is_new: Int,
        val is_recom: Int,
        val is_up: Int,
        val market_price: String,
        val min_price: String,
        val net_profit: Any,
        val price: String,
        val pin_price: String,
        val sales: Int,
        val sort: Int,
        val status: Int,
        val stock: Int,
        val tuan_time: String,
        val tuan_times: String,
    )
    /**
     * Every property has a default, so a unit can be built with no arguments; isCheck is its only
     * mutable field, letting selection change in place.
     */
    data class GoodUnit(
        val add_time: String = "",
        val good_id: Int = 0,
        val id: Int = 0,
        val mar_price: Int = 0,
        val min_price: Int = 0,
        val pin_price: Int = 0,
        val status: Int = 0,
        var isCheck: Boolean = false,
        val unit: String = ""
    ): Serializable
}
