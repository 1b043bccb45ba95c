/*
 * Pairs mem_count and yao_code with a list of Member entries.
 */
package com.galrolor.agriculture.data

data class InviteBean(
    val mem_count: Int,
    val yao_code: String,
    val members: List<Member>
)
