package com.galrolor.agriculture.retrofit

import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.entity.LoginEvent
import com.galrolor.agriculture.entity.base.BaseResponse
import com.galrolor.agriculture.utils.GsonUtil
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        // header() replaces any existing "token" value rather than adding a second one.
        val newRequest = chain.request().newBuilder()
            .header("token", LocalData.token)
            .build()

        // 发送修改后的请求
        val response = chain.proceed(newRequest)
        // The server answers an unknown token with code 3 in the body (the HTTP status stays 200);
        // a request sent signed out (empty token) has no token to fail. The response still goes
        // back to the caller after the event is posted.
        if (newRequest.header("token")!!.isNotEmpty() &&
            runCatching { GsonUtil.fromJson(response.peekBody(1L shl 20).string(), BaseResponse::class.java)?.code }.getOrNull() == 3) {
            EventBus.getDefault().post(LoginEvent(LoginEvent.TOKEN_FAILURE))
        }
        return response
    }
}
