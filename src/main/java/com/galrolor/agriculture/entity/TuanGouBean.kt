/*
 * Immutable holder pairing a banar list of BannerBean entries with a goods list of Good records.
 */
package com.galrolor.agriculture.entity

data class TuanGouBean(
    val banar: List<BannerBean>,
    val goods: List<Good>
) {
    /**
     * Prices, counts and ids are Int, while add_time and assemble_int stay String.
     */
    data class Good(
        val add_time: String,
        val assemble_int: String,
        val first_image: String,
        val g_name: String,
        val good_id: Int,
        val id: Int,
        val market_price: Int,
        val num: Int,
        val pin_price: Int,
        val price: Int,
        val sales: Int,
        val stock: Int
    )
}
