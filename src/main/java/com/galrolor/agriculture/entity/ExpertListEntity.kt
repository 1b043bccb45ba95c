/*
 * Holds one expert-list entry as an immutable value with generated equals, hashCode, copy and
 * toString.
 */
package com.galrolor.agriculture.entity

/**
 * All seventeen properties are non-null vals, and equality compares every one of them.
 */
data class ExpertListEntity(
        val a_name: String,
        val add_time: String,
        val is_read: Int,
        val address: String,
        val audio: String,
        val b_name: String,
        val describe: String,
        val id: Int,
        val is_answer: Int,
        val mem_id: Int,
        val name: String,
        val num: Int,
        val resource: String,
        val status: Int,
        val w_classify_id: Int,
        val w_title: String,
        val zheng_id: Int
)
