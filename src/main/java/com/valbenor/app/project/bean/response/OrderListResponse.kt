/*
 * Wraps a nullable list of order entries in a Serializable class.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

data class OrderListResponse(
        val data: List<OrderDataBean>?
): Serializable
