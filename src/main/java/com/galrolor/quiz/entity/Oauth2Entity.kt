package com.galrolor.quiz.entity

// 微信 OAuth2 access_token 返回
data class Oauth2Entity(
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String,
    val openid: String,
    val scope: String,
    val unionid: String
)
