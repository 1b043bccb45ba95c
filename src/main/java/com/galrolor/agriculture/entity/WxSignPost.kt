/*
 * Immutable pair of two required Int values, point_status and user_point.
 */
package com.galrolor.agriculture.entity

data class WxSignPost(
    val point_status: Int,
    val user_point: Int
)
