package com.lanreza.starhalo.entity

/**
 * [text] 分享文案
 * [fileUrl] 文件地址
 * [fileBase64] base64编码后文件内容
 */
data class JsShareData(
    val text: String,
    val fileUrl:String?,
    val fileBase64: String?
)
