/*
 * Holds one points entry; openid is typed Any, so callers must cast it.
 */
package com.galrolor.agriculture.entity

data class PointRecord(
    val add_time: String,
    val id: Int,
    val mem_id: Int,
    val model: Int,
    val openid: Any,
    val points: String,
    val remake: String,
    val status: Int,
    val type: Int
)
