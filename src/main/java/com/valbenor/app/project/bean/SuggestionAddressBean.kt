/*
 * Serializable address suggestion where every text field is nullable and defaults to null, with
 * latitude, longitude and adCode kept as strings.
 */
package com.valbenor.app.project.bean

import java.io.Serializable

data class SuggestionAddressBean(
    var province: String? = null,
    var city: String? = null,
    var area: String? = null,
    var addr: String? = null,
    var name: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var adCode: String? = null,
    var isChecked: Boolean = false
) : Serializable
