/*
 * Value holder of string and integer fields plus a string list of images; equality compares every
 * field.
 */
package com.galrolor.agriculture.entity

data class Information(
    val add_time: String,
    val classify_id: Int,
    val content: String,
    val good_id: Int,
    val id: String,
    val images: List<String>,
    val is_activity: Int,
    val is_recom: Int,
    val status: Int,
    val title: String
)
