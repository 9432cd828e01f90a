/*
 * Groups a nullable list of TaskResultItem with nullable year and task strings.
 */
package com.valbenor.app.project.bean.response

data class MyReportAndCassResponse (
        val  list: List<TaskResultItem>?,
        val year: String?,
        val task: String?,
)
