/*
 * Groups a year and month number with a mutable list of MonthDayBean entries.
 */
package com.valbenor.app.project.bean.response

import com.valbenor.app.project.bean.MonthDayBean

/**
 * Default arguments are evaluated on each construction, so every instance gets its own empty list.
 */
data class YearMonthBean(var year: Int = 0, var month: Int = 0,var dayWeek:MutableList<MonthDayBean> = arrayListOf())
