/*
 * Immutable record of eight required fields; images holds a list of strings, not one string.
 */
package com.galrolor.agriculture.entity

data class WxMyActivityBean(
    val add_time: String,
    val content: String,
    val id: Int,
    val images: List<String>,
    val info_id: Int,
    val mem_id: Int,
    val status: Int,
    val title: String
)
