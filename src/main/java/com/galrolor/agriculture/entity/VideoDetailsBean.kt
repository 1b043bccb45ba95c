/*
 * Bundles a video's detail record with its comments, like and collect state, counts and point
 * fields.
 */
package com.galrolor.agriculture.entity

/**
 * Here the collect and like counts are Int, while looks is a String.
 */
data class VideoDetailsBean(
    val collect_counts: Int,
    val comments: List<QuestionDetailEntity.Comment>,
    val detail: Detail,
    val is_collect: Int,
    val is_zan: Int,
    val looks: String,
    val zan_counts: Int,
    val point_status:Int,
    val user_point:Int

) {
    /**
     * Holds the video's own fields, with an Int id.
     */
    data class Detail(
        val add_time: String,
        val detail: String,
        val fen_image: String,
        val id: Int,
        val is_hot: Int,
        val sort: Int,
        val status: Int,
        val title: String,
        val type: Int,
        val video: String
    )
}
