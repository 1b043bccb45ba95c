/*
 * Classification entry whose id is a String and add_time untyped.
 */
package com.galrolor.agriculture.entity

data class ZuoWuClassifyItem(
        val add_time: Any,
        val id: String,
        val sort: Int,
        val status: Int,
        val z_name: String
)
