package com.valbenor.app.project.bean.request

/**
 * @Description:消息中心分页查询
 */
data class QueryInformationRequest(
    /**
     * 消息分类
     */
    val informationType: String,
    val isHot: String,
    /**
     * 是否显示首页
     */
    val isHome: String= "",
    /**
     * 每页显示的条数
     */
    val pageSize: Int= 100,
    /**
     * 当前页数
     */
    val pageNo: Int=1
)
