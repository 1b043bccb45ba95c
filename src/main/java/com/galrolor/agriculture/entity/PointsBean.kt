/*
 * Groups a list of PointRecord entries with use_points and the User.
 */
package com.galrolor.agriculture.entity

data class PointsBean(
    val point_record: List<PointRecord>,
    val use_points: String,
    val user: User
)
