/*
 * Models one team member's custom id, name, phone and product name, all nullable.
 */
package com.valbenor.app.project.bean.response

data class TeamMembersResponse(
    val customId: Int?,
    val name: String?,
    val phone: String?,
    val productName: String?
)
