/*
 * Holds one video entry as immutable data: text fields, integer flags and counts, and media
 * references.
 */
package com.galrolor.agriculture.entity

/**
 * Only looks has a default, of 0.
 */
data class Video(
    val add_time: String,
    val detail: String,
    val fen_image: String,
    val id: String,
    val is_collect: Int,
    val is_hot: Int,
    val is_zan: Int,
    val looks: Int = 0,
    val sort: Int,
    val status: Int,
    val title: String,
    val type: Int,
    val zan_counts: String,
    val collect_counts: String,
    val video: String
)
