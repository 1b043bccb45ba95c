/*
 * Immutable value holder for one user profile record; equality compares all ten fields.
 */
package com.galrolor.agriculture.entity

data class SnsEntity(
    val city: String,
    val country: String,
    val headimgurl: String,
    val language: String,
    val nickname: String,
    val openid: String,
    val privilege: List<Any>,
    val province: String,
    val sex: Int,
    val unionid: String
)
