/*
 * Holds request data for inserting a rights owner: identity, contact, address and coordinate
 * fields.
 */
package com.valbenor.app.project.bean.request

/**
 * Every property is a mutable String defaulting to empty, so it can be built without arguments and
 * filled in later.
 */
data class InsertRightsOwnerRequest (
    var id: String = "",
    var type: String = "",
    var name: String = "",
    var phone: String = "",
    var identificationType: String = "",
    var identificationNo: String = "",
    var province: String = "",
    var city: String = "",
    var area: String = "",
    var addr: String = "",
    var lng: String = "",
    var lat: String = "",
    var adCode: String = "",
)
