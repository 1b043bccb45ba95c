/*
 * Groups one case's counts, flags, comment list and nested detail into a single read-only value.
 */
package com.galrolor.agriculture.entity

data class CaseDetailBean(
    val collect_counts: Int,
    val comments: List<QuestionDetailEntity.Comment>,
    val detail: Details,
    val good: Good,
    val is_collect: Int,
    val is_zan: Int,
    val zan_counts: Int
) {
    /**
     * Nested type, referenced as CaseDetailBean.Details, holding the case body and its image list.
     */
    data class Details(
        val add_time: String,
        val classify_id: Int,
        val content: String,
        val id: Int,
        val images: List<String>,
        val status: Int,
        val title: String
    )
}
