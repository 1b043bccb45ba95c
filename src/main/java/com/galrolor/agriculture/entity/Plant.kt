/*
 * Holds one plant record as an immutable value with field-wise equality.
 */
package com.galrolor.agriculture.entity

data class Plant(
    val add_time: String,
    val id: Int,
    val sort: Int,
    val status: Int,
    val z_name: String
)
