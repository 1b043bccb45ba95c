/*
 * Immutable record with Int ids; images is typed Any, so readers must check its runtime type
 * first.
 */
package com.galrolor.agriculture.entity

data class DiseaseListEntity(
    val add_time: String,
    val id: Int,
    val images: Any,
    val p_id: Int,
    val sort: Int,
    val status: Int,
    val w_name: String
)
