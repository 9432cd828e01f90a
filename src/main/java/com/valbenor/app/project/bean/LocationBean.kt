/*
 * Serializable holder for one address string, empty by default.
 */
package com.valbenor.app.project.bean

import java.io.Serializable

data class LocationBean(var address: String = "") : Serializable
