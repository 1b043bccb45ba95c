/*
 * Holds one grouped payload as read-only properties: five lists of records, three integer fields
 * and one TanContent. The IndexIcon, TanContent and Question record shapes are nested inside. As
 * data classes, all four types get value equality, hashCode, toString and copy.
 */
package com.galrolor.agriculture.entity

/**
 * Each list property is a val, but ArrayList stays mutable, so any holder of an instance can still
 * add or remove items.
 */
data class IndexBean(
    val banars: ArrayList<BannerBean>,
    val cases: ArrayList<CaseEntity>,
    val goods: ArrayList<GoodBean>,
    val index_icon: ArrayList<IndexIcon>,
    val questions: ArrayList<Question>,
    val report_msg: Int,
    val tan_set: Int,
    val tan_content: TanContent
){
    data class IndexIcon(
        val add_time: String,
        val cla_name: String,
        val id: Int,
        val images: String,
        val sort: Int,
        val status: Int
    )

    data class TanContent(
        val add_time: String,
        val id: Int,
        val image: String,
        val is_up: Int,
        val resource_id: String,
        val status: Int,
        val type: Int
    )


    data class Question(
        val add_time: String,
        val audio: String,
        val avatar: String,
        val describe: String,
        val id: Int,
        val is_answer: Int,
        val mem_id: Int,
        val name: String,
        val num: Int,
        val resource: String,
        val status: Int,
        val w_classify_id: Int,
        val w_title: String,
        val wx_avatar: String,
        val zheng_id: Int
    )
}
