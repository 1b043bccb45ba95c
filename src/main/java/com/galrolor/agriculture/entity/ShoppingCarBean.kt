/*
 * Holds one shopping cart entry as a data class; only min_price, num and isCheck are var, so only
 * those can change after construction.
 */
package com.galrolor.agriculture.entity

data class ShoppingCarBean @JvmOverloads constructor(
        val add_time: String="",
        val first_image: String="",
        val g_id: Int=0,
        val g_name: String="",
        val good_id: Int=0,
        val id: Int=0,
        val is_up: Int=0,
    val mar_price: Int=0,
    val market_price: Int=0,
     val mem_id: Int=0,
     var min_price: Int=0,
     var num: Int=0,
     val pin_price: Int=0,
     val status: Int=0,
     val stock: Int=0,
     val u_id: Int=0,
     val unit: String="",
     var isCheck: Boolean=true,
        val unit_id:Int=0
)
