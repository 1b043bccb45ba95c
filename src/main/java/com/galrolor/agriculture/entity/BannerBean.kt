/*
 * Read-only data class holding one banner record, with generated equals, copy and toString.
 */
package com.galrolor.agriculture.entity

data class BannerBean(
    val add_time: String,
    val b_image: String,
    val id: Int,
    val resource_id: Int,
    val status: Int,
    val model: Int,
    val suffix: String,
    val type: Int
)
