package com.valbenor.app.project.bean.request

/**
 *  取消、或者关闭任务 */
data class CancleTaskOrderRequest(
    var id: String
)
