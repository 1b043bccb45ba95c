/*
 * Immutable data classes hold one question's record: a Detail, a list of Comment entries, and
 * integer collect and zan fields, both counts and is_ markers, read as plain values.
 */
package com.galrolor.agriculture.entity

import java.util.ArrayList

data class QuestionDetailEntity(
    val collect_counts: Int,
    val comments: List<Comment>,
    val detail: Detail,
    val is_collect: Int,
    val is_zan: Int,
    val zan_counts: Int
) {
    /**
     * images is typed as java.util.ArrayList rather than Kotlin's read-only List, so code holding
     * a Comment can add or remove entries in place.
     */
    data class Comment(
        val add_time: String,
        val avatar: String,
        val case_id: Int,
        val comments: String,
        val content: String,
        val images: ArrayList<String>,
        val id: Int,
        val mem_id: Int,
        val name: String,
        val m_type: Int,
        val status: Int,
        val type: Int,
        val wx_avatar: String
    )

    data class Detail(
        val add_time: String,
        val id: Int,
        val q_content: String,
        val status: Int,
        val w_classify_id: Int,
        val w_title: String,
        val zheng_id: Int
    )
}
