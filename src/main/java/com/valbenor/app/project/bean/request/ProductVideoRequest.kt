/*
 * Carries the single product id for a product video request.
 */
package com.valbenor.app.project.bean.request

data class ProductVideoRequest  (
    val productId: String
)
