/*
 * Carries a single payload and reads string fields out of it.
 */
package com.galrolor.agriculture.entity.base

import org.json.JSONObject

data class BaseDataResponse<T>(
        val data: T
) : BaseResponse() {
    /**
     * Reparses data.toString() as JSON each call; a missing key, non-JSON text or null data
     * returns "".
     */
    fun getString(strKey: String): String {
        return try {
            JSONObject(data.toString()).getString(strKey)
        } catch (e: Exception) {
            ""
        }

    }

}
