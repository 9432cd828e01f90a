/*
 * Mutable week/day entry with a selection flag, defaulting to empty strings and false.
 */
package com.valbenor.app.project.bean

data class MonthDayBean(var week: String = "", var day: String = "",var isSelected : Boolean = false)
