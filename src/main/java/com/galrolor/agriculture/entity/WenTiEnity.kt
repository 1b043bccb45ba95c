package com.galrolor.agriculture.entity

/**
问题实体
 */
data class WenTiEnity
    (
    //发布时间
    val add_time: String = "",
    //问题id
    val id: Int = 0,
    //问题备注
    val q_content: String = "",
    //问题标题
    val w_title: String = "",
    //问题状态
    val status:String = "",
    //问题分类id
    val w_classufy_id:String="",

    val zheng_id:String=""
)
