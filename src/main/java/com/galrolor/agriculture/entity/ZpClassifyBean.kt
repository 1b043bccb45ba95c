/*
 * Groups plant entries, classification entries and a points total together.
 */
package com.galrolor.agriculture.entity

data class ZpClassifyBean(
        val plants: List<Plant>,
        val zuo_classify: List<ZuoClassify>,
        val points: Int
)
