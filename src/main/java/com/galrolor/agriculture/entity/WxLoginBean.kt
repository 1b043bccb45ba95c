/*
 * Immutable pair of a token string and an Int type, both required.
 */
package com.galrolor.agriculture.entity

data class WxLoginBean(
    val token: String,
    val type: Int
)
