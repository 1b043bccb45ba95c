/*
 * Describes one location entry: name, address, images, status, coordinates as strings and a
 * numeric distance.
 */
package com.galrolor.agriculture.entity

data class WangDianEntity(
    val add_time: String,
    val address: String,
    val distance: Double,
    val id: Int,
    val lat: String,
    val images: String,
    val lng: String,
    val status: Int,
    val w_name: String
)
