package com.galrolor.agriculture.data

import com.galrolor.agriculture.utils.SPUtils

/**
 * Every property but password reads and writes SPUtils directly with no in-memory copy, so values
 * survive restarts and changes are seen at once.
 */
object LocalData {

    private val sp = SPUtils.getInstance()

    /**
     * JvmName keeps the Java accessors as getIsWxAppDown/setIsWxAppDown rather than the
     * "is"-prefixed defaults.
     */
    @get:JvmName("getIsWxAppDown")
    @set:JvmName("setIsWxAppDown")
    var isWxAppDown: Boolean
        get() = sp.getBoolean(WX_APP_DOWN, false)
        set(isWxAppDown) = sp.put(WX_APP_DOWN, isWxAppDown)

    var isAgreePrivacy: Boolean
        get() = sp.getBoolean(AGREE_PRIVACY_AGREEMENT, false)
        set(isAgreePrivacy) = sp.put(AGREE_PRIVACY_AGREEMENT, isAgreePrivacy)

    var userPhone: String
        get() = sp.getString(USER_PHONE)
        set(phone) = sp.put(USER_PHONE, phone)

    /**
     * Reads 0 until a type has been stored.
     */
    var myType: Int
        get() = sp.getInt(MY_TYPE, 0)
        set(type) = sp.put(MY_TYPE, type)

    const val WX_APP_DOWN = "wx_app_down"
    const val AGREE_PRIVACY_AGREEMENT = "agree_privacy_agreement"
    const val USER_PHONE = "user_phone"
    const val MY_TYPE = "my_type"

    var token: String
        get() = sp.getString(TOKEN)
        set(token) = sp.put(TOKEN, token)

    /** Kept in memory only: the password is never written to the preferences file. */
    var password: String = ""

    const val TOKEN = "token"
    const val PASSWORD = "password"
}
