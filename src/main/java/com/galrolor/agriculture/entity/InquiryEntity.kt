/*
 * Immutable holder of two integers, id and img, and a title.
 */
package com.galrolor.agriculture.entity

data class InquiryEntity(
        val id: Int,
        val img: Int,
        val title: String
)
