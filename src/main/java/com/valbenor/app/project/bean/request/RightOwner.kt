/*
 * Mutable record of four strings, all defaulting to empty, so it can be constructed with no
 * arguments.
 */
package com.valbenor.app.project.bean.request

data class RightOwner(
    var productId: String = "",
    var rightsownerId: String = "",
    var quatity: String = "",
    var rightsOwnerName: String = "",
)
