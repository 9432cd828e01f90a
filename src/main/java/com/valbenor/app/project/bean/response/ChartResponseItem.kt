package com.valbenor.app.project.bean.response

/**
 * Both fields default to 0, so missing JSON keys yield zero, not null.
 */
data class ChartResponseItem(
//    "date": "几号",
//    "integral": "积分",
    val date: Int? =0,
    val integral: Int?=0,
    )
