/*
 * Immutable model of one detail record paired with a list of id/value pairs; the nested Detail
 * carries its own list of resources, each with a name, temp and url.
 */
package com.galrolor.agriculture.entity

import java.util.ArrayList

data class SolveDetailBean  constructor(
    val detail: Detail,
    val zhibiao: ArrayList<Zhibiao>
) {
    /**
     * Since j_du is typed Any, callers must check its runtime type before using it.
     */
    data class Detail(
        val add_time: String,
        val avatar: String,
        val check_id: Int,
        val dan: Int,
        val good_id: Int,
        val id: Int,
        val j_du: Any,
        val jia: Int,
        val lin: Int,
        val ph: Int,
        val resource: ArrayList<Resource>,
        val salt: Int,
        val status: Int,
        val sugg: String,
        val type: Int,
        val wx_name: String,
        val z_name: String,
        val zhi: Int
    )

    data class Zhibiao  constructor(
        val id: Int,
        val value: String
    )

    data class Resource  constructor(
        val name: String,
        val temp: String,
        val url: String
    )
}
