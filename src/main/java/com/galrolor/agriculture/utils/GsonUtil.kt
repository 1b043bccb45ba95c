package com.galrolor.agriculture.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtil {
    private val gson = Gson()
    private val prettyGson = GsonBuilder().setPrettyPrinting().create()

    fun toJson(obj: Any?, pretty: Boolean): String = (if (pretty) prettyGson else gson).toJson(obj)

    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
