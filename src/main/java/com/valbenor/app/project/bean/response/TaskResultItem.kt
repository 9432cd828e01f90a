/*
 * Models one task check result with its file, video, PDF and report references.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * Only isChecked is mutable, defaulting to false; every other field may be null.
 */
data class TaskResultItem(
    val checkTime: String?,
    val checkitemName: String?,  // 检查项名称
    val id: Int?,
    val resultName: String?,
    val resultType: Int?,
    val taskId: Int?,
    val fileType: Int?,
    val uncheckedUrl: String?,
    val checkedUrl: String?,
    val video: String?,
    val pdf: String?,
    val videoCover: String?,
    val reportName: String?,  // 检查报告名称
    var isChecked: Boolean = false
) : Serializable
