/*
 * Holds one address record as plain fields; AddOrderBean carries one as the address of an order.
 */
package com.galrolor.agriculture.entity

import java.io.Serializable

/**
 * Implements Serializable so Java serialization can write instances, since every field is a String
 * or Int.
 */
data class AddressBean(
    val add_time: String,
    val address: String,//具体地址
    val address_name: String,
    val area: String,//区
    val city: String,//市
    val default: Int,
    val id: Int,
    val mem_id: Int,
    val phone: String,//下单人电话
    val province: String,//省
    val ragion: String,//详细地址
    val status: Int
) : Serializable
