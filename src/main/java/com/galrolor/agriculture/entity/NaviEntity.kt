/*
 * Holds an id, an Int img value and a title string.
 */
package com.galrolor.agriculture.entity

data class NaviEntity(val id: Int, val img: Int, val title: String)
