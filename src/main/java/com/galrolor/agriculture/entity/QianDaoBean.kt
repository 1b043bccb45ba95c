/*
 * Immutable value holder; point is a String while user_point is an Int.
 */
package com.galrolor.agriculture.entity

data class QianDaoBean(
    val point: String,
    val status: Int,
    val type: Int,
    val point_status: Int,
    val user_point: Int,
    val title: String
)
