/*
 * Immutable holder grouping three lists: banars, classify entries and videos.
 */
package com.galrolor.agriculture.entity

import java.util.ArrayList

data class TeachingIndexBean  constructor(
    val banars: ArrayList<BannerBean>,
    val classify: ArrayList<Classify> ,
    val videos: ArrayList<Video>
)
