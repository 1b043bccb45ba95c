/*
 * Bundles one detail payload: counts, integer flags, comments typed as
 * QuestionDetailEntity.Comment, plus Detail and Good records.
 */
package com.galrolor.agriculture.entity

data class InfoDetailBean(
    val collect_counts: Int,
    val comments: List<QuestionDetailEntity.Comment>,
    val detail: Detail,
    val good: Good,
    val is_collect: Int,
    val is_zan: Int,
    val zan_counts: Int,
    val point_status: Int,
    val user_point: Int
)
