/*
 * Models a nested data tree: a top-level object holds Banar and Time lists, and each Time holds
 * its own Good list.
 */
package com.galrolor.agriculture.entity

data class MiaoShaBean(
    val banar: List<Banar>,
    val times: List<Time>
){
    data class Banar(
        val add_time: String,
        val b_image: String,
        val id: Int,
        val status: Int,
        val suffix: String,
        val type: Int
    )

    /**
     * isCheck is the sole var, defaulting to false, so callers may omit it at construction and
     * flip it on an existing instance.
     */
    data class Time(
        var isCheck:Boolean = false,
        val goods: List<Good>,
        val id: Int,
        val seckill_id: Int,
        val up_time: Int
    )

    data class Good(
        val add_time: String,
        val end_time: Int,
        val first_image: String,
        val g_name: String,
        val good_id: Int,
        val id: Int,
        val is_up: Int,
        val market_price: Int,
        val sale_bili: Int,
        val sales: Int,
        val seckill_num: Int,
        val seckill_price: Int,
        val seckill_unit_id: Int,
        val start_time: Int,
        val status: Int,
        val stock: Int,
        val up_time: Int
    )
}
