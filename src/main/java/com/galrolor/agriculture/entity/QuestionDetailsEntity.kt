/*
 * Holds one question's details as immutable data: a Detail record, one Answer, and further Answer
 * records in zhui_list. The generated data-class members compare and copy these values field by
 * field.
 */
package com.galrolor.agriculture.entity

import java.util.ArrayList

/**
 * zhui_list is a java.util.ArrayList, so its entries can still be changed even though the property
 * itself is val.
 */
data class QuestionDetailsEntity(val answer: Answer,
                                 val detail: Detail,
                                 val zhui_list: ArrayList<Answer>) {
    data class Answer(val add_time: String,
                      val audio: String,
                      val content: String,
                      val id: Int,
                      val type: Int,
                      val one_id: Int,
                      val resource: List<String>,
                      val status: Int,
                      val zhuan_id: Int)

    /**
     * Here resource is a List<String>, while QuestionsEntity holds resource as a single String.
     */
    data class Detail(val a_name: String,
                      val add_time: String,
                      val audio: String,
                      val b_name: String,
                      val describe: String,
                      val id: Int,
                      val is_answer: Int,
                      val mem_id: Int,
                      val z_id: Int,
                      val name: String,
                      val num: Int,
                      val resource: List<String>,
                      val status: Int,
                      val w_classify_id: Int,
                      val w_title: String,
                      val zheng_id: Int)
}
