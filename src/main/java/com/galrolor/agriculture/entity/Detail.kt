/*
 * Immutable record whose id, classify_id and good_id are Int, unlike the String ids in CaseEntity
 * and Classify, while images stays one String.
 */
package com.galrolor.agriculture.entity

data class Detail(
    val add_time: String,
    val classify_id: Int,
    val content: String,
    val good_id: Int,
    val id: Int,
    val images: String,
    val is_recom: Int,
    val status: Int,
    val is_activity: Int,
    val join_activity: Int,
    val join_numbers: Int,
    val title: String
)
