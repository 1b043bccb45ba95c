/*
 * Open base for responses, carrying a status code and message; code defaults to 0.
 */
package com.galrolor.agriculture.entity.base

open class BaseResponse (
    val code: Int = 0,
    val msg: String = ""
)
