/*
 * Immutable value holder for one integer id and four non-null text fields.
 */
package com.galrolor.agriculture.entity

data class XieYiDetaileBean(
    val about: String,
    val id: Int,
    val protocol: String,
    val vip_protocal: String,
    val yin_protocal: String
)
