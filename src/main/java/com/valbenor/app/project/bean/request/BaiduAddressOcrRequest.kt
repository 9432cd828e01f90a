/*
 * Bundles a block of text with an integer confidence value into one request object.
 */
package com.valbenor.app.project.bean.request

data class BaiduAddressOcrRequest(
    val text: String,
    val confidence: Int
)
