package com.valbenor.app.project.bean.request

/**
 *  获取字典列表 */
data class DictByCategorRequest(
    val dictionaryCategoryCode: String
)
