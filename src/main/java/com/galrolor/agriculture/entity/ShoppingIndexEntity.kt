/*
 * Groups the banars, classify and goods lists into one record.
 */
package com.galrolor.agriculture.entity

import java.util.ArrayList

data class ShoppingIndexEntity (
    val banars:ArrayList<BannerBean>,
    val classify:ArrayList<Classify>,
    val goods:ArrayList<GoodBean>
)
