/*
 * Carries one rights owner's identity, contact and location strings, plus product and selection
 * fields, and is Serializable so a whole record can be stored or passed as one object.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * The leading fields are read-only and nullable, with non-null defaults; only the last four,
 * productNum through isChecked, are var and non-null, so they alone can change after construction.
 */
data class RightsOwnerResponse(
    val addr: String? = "",
    val area: String? = "",
    val city: String? = "",
    val id: Int? = 0,
    val identificationNo: String? = "",
    val identificationType: String? = "",
    val lat: String? = "",
    val lng: String? = "",
    val name: String? = "",
    val phone: String? = "",
    val province: String? = "",
    val relation: String? = "",
    val type: Int? = 0,
    val userId: Int? = 0,
    var productNum: Int = 0,
    var productId: String = "",
    var adCode: String = "",
    var isChecked: Boolean = false
) : Serializable
