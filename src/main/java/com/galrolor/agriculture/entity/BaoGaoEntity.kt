/*
 * Read-only data class holding one record, with generated equality and copy.
 */
package com.galrolor.agriculture.entity

/**
 * Only age, num and plant_name default to an empty string, so a constructor call may omit just
 * those three; every other parameter is required and non-null.
 */
data class BaoGaoEntity(
    val add_time: String,
    val address: String,
    val age: String="",
    val avatar: String,
    val classify_id: Int,
    val id: Int,
    val is_over: Int,
    val mem_id: Int,
    val name: String,
    val num: String="",
    val plant_name: String="",
    val order_sn: String,
    val phone: String,
    val sex: String,
    val status: Int,
    val wang_id: Int,
    val way: Int,
    val is_read: Int,
    val wu_comp: Any,
    val wu_order: Any,
    val wx_name: String,
    val z_name: String


)
