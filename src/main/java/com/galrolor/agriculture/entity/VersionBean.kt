/*
 * Immutable version record pairing text fields banben, model and url with integer id, status and
 * type.
 */
package com.galrolor.agriculture.entity

data class VersionBean(
    val banben: String,
    val id: Int,
    val model: String,
    val status: Int,
    val type: Int,
    val url: String
)
