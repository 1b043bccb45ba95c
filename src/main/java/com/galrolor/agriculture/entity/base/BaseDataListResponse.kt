/*
 * Carries a list payload plus the inherited code and msg fields.
 */
package com.galrolor.agriculture.entity.base

import com.galrolor.agriculture.utils.GsonUtil

data class BaseDataListResponse<T>(
        val data: ArrayList<T>
) : BaseResponse() {
    /**
     * Converts each item to M by serializing it to JSON with GsonUtil and parsing it back, keeping
     * order; reified M supplies M::class.java.
     */
    inline fun <reified M> getDataToArraylist(): ArrayList<M> {
        val newList = ArrayList<M>()
        for (item in data) {
            val json = GsonUtil.toJson(item, false)
            val info = GsonUtil.fromJson(json, M::class.java)
            newList.add(info)
        }
        return newList
    }

}
