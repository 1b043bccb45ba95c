/*
 * Describes one question entry as immutable fields. The data class derives equals, hashCode and
 * copy from all eighteen constructor properties.
 */
package com.galrolor.agriculture.entity

/**
 * Every property is non-null and has no default, so building an entry needs a value for each one.
 */
data class QuestionsEntity(val a_name: String,
                           val add_time: String,
                           val address: String,
                           val audio: String,
                           val b_name: String,
                           val describe: String,
                           val q_content: String,
                           val id: Int,
                           val is_read: Int,
                           val is_answer: Int,
                           val mem_id: Int,
                           val name: String,
                           val num: Int,
                           val resource: String,
                           val status: Int,
                           val w_classify_id: Int,
                           val w_title: String,
                           val zheng_id: Int)
