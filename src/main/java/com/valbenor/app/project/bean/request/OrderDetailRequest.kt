/*
 * Carries the list of Long ids whose order details are requested.
 */
package com.valbenor.app.project.bean.request

data class OrderDetailRequest (
    val idList: List<Long>
)
