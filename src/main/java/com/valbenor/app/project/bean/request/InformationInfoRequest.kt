/*
 * Wraps the single id identifying the information item to fetch.
 */
package com.valbenor.app.project.bean.request

data class InformationInfoRequest(
    val id: String)
