/*
 * Immutable record of six required fields; unlike WenTiEnity, none has a default.
 */
package com.galrolor.agriculture.entity

data class WenZhenEntity(
    val add_time: String,
    val id: Int,
    val images: String,
    val sort: Int,
    val status: Int,
    val w_name: String
)
