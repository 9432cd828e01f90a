/*
 * One sampling-task entry: status is numeric, substatus is text, and both may be null.
 */
package com.valbenor.app.project.bean.response

data class MySamplingTaskReponseItem(
    val createTime: String?,
    val id: Int?,
    val status: Int?,
    val substatus: String?,
    val taskName: String?
)
