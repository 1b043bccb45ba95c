/*
 * Plain data record for one classification entry: name, sort order and status.
 */
package com.galrolor.agriculture.entity

data class ZuoClassify(
        val add_time: String,
        val id: Int,
        val sort: Int,
        val status: Int,
        val z_name: String
)
