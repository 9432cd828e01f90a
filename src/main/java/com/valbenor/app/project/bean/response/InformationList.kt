/*
 * Wraps information list entries in a data list that is never null.
 */
package com.valbenor.app.project.bean.response

data class InformationList(
    val data: List<InformationListResponse>
)
