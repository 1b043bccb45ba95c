/*
 * Immutable record whose images field is a single String, unlike CaseEntity's list of strings.
 */
package com.galrolor.agriculture.entity

data class Classify(
    val add_time: String,
    val cla_name: String,
    val w_name: String,
    val id: String,
    val images: String,
    val sort: Int,
    val status: Int
)
