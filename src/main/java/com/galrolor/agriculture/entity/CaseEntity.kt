/*
 * Immutable case record with a title, content, an image list and an integer status.
 */
package com.galrolor.agriculture.entity

data class CaseEntity(
    val add_time: String,
    val classify_id: String,
    val content: String,
    val id: String,
    val images: List<String>,
    val status: Int,
    val title: String
)
