/*
 * A horizontal calendar made of a month strip and a day strip, both horizontal RecyclerViews using
 * CenterLayoutManager. buildMonths fills monthList from today's month through December of the
 * following year, and each month's days come from buildDays. Selection is shared state:
 * selectedMonthIndex, selectedMonth and selectedDay, plus an isSelected flag on every MonthDayBean
 * across all months. Binding the selected month item pushes that month's days into dayAdapter.
 * Binding a selected, not-past day reports getCurrentDate() to the listener, so setOnDateSelected
 * must be called before the day strip first binds.
 */
package com.valbenor.app.project.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.MonthDayBean
import com.valbenor.app.project.bean.response.YearMonthBean
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.view_horizontal_calendar.view.*
import listener.OnDateSelectedListener
import app.ui.setDebouncedClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class HorizontalLineCalendarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Read without a guard in DayAdapter.convert, so it must be assigned before a selected day is
     * bound.
     */
    private lateinit var onDateSelectedListener: OnDateSelectedListener
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so buildDays
     * never reads index 0.
     */
    private val weekNames = arrayOf("Error", "天", "一", "二", "三", "四", "五", "六")
    private val monthList: MutableList<YearMonthBean> = mutableListOf()
    private val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * buildMonths loops with until, so the years covered are currentYear and currentYear + 1.
     */
    private var endYear = currentYear + 2
    private var selectedMonthIndex = 0
    private var selectedMonth: YearMonthBean = YearMonthBean()
    private var selectedDay: MonthDayBean = MonthDayBean()

    private val monthAdapter: MonthAdapter by lazy {
        MonthAdapter()
    }

    private val dayAdapter: DayAdapter by lazy {
        DayAdapter()
    }
    private var selectedDayIndex: Int = -1

    /**
     * month is 1-based. The method sets day 1 of the month, then rolls DAY_OF_MONTH back by one.
     * Roll wraps within the month without changing it, which lands on the last day. For example,
     * February in a leap year gives 29.
     */
    fun getDaysInMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, 1)
            roll(Calendar.DAY_OF_MONTH, -1)
        }
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    init {
        initView(context)
    }


    /**
     * The layout is attached to this view, so the recyclers and arrows exist only after the
     * inflate call. buildMonths must then run before the month list is handed to the adapter.
     */
    fun initView(context: Context) {
        LayoutInflater.from(context).inflate(
            R.layout.view_horizontal_calendar, this, true
        )
        buildMonths()
        val monthLayoutManager = CenterLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        monthRecycler.layoutManager = monthLayoutManager
        monthRecycler.adapter = monthAdapter
        monthAdapter.setList(monthList)

        val dayLayoutManager = CenterLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        dayRecycler.layoutManager = dayLayoutManager
        dayRecycler.adapter = dayAdapter


        nextArrow.setDebouncedClickListener {
            if (selectedMonthIndex == monthList.size - 1) {
                return@setDebouncedClickListener
            }
            // The early return above keeps the increment within the list, and the clamp also
            // bounds it to the last index.
            selectedMonthIndex++
            selectedMonthIndex =
                if (selectedMonthIndex >= monthList.size - 1) {
                    monthList.size - 1
                } else selectedMonthIndex

            monthRecycler.smoothScrollToPosition(selectedMonthIndex)
            selectedMonth = monthList[selectedMonthIndex]

            monthList.forEach {
                it.dayWeek.forEach {
                    it.isSelected = false
                }
            }

            // dayWeek index i holds day i + 1, so index DAY_OF_MONTH is tomorrow. With today the
            // 10th, index 10 is day 11. On a month's last day that index would not exist, but
            // buildMonths has already dropped the current month, so when the view was built that
            // same day this branch is not taken.
            if (selectedMonth.year == currentYear && selectedMonth.month == Calendar.getInstance().get(Calendar.MONTH) + 1) {
                selectedMonth.dayWeek[Calendar.getInstance()
                    .get(Calendar.DAY_OF_MONTH)].isSelected = true
                selectedDay = selectedMonth.dayWeek[Calendar.getInstance()
                    .get(Calendar.DAY_OF_MONTH)]
            } else {
                selectedMonth.dayWeek[0].isSelected = true
                selectedDay = selectedMonth.dayWeek[0]
            }

            // Issues one scroll request per month in the list. Each request is decided by that
            // entry's month number compared with today's month, not by the selected month.
            monthList.forEach {
                if (it.month != Calendar.getInstance().get(Calendar.MONTH) + 1) {
                    dayRecycler.smoothScrollToPosition(0)
                } else {
                    dayRecycler.smoothScrollToPosition(
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    )
                }
            }

            // Rebinding the month strip makes the newly selected item call dayAdapter.setList with
            // its days.
            monthAdapter.notifyDataSetChanged()
        }

        prevArrow.setDebouncedClickListener {
            if (selectedMonthIndex == 0) {
                return@setDebouncedClickListener
            }
            selectedMonthIndex--
            selectedMonthIndex = if (selectedMonthIndex <= 0) {
                0
            } else selectedMonthIndex
            monthRecycler.smoothScrollToPosition(selectedMonthIndex)
            selectedMonth = monthList[selectedMonthIndex]

            monthList.forEach {
                it.dayWeek.forEach {
                    it.isSelected = false
                }
            }

            if (selectedMonth.year == currentYear && selectedMonth.month == Calendar.getInstance().get(Calendar.MONTH) + 1) {
                selectedMonth.dayWeek[Calendar.getInstance()
                    .get(Calendar.DAY_OF_MONTH)].isSelected = true
                selectedDay = selectedMonth.dayWeek[Calendar.getInstance()
                    .get(Calendar.DAY_OF_MONTH)]
            } else {
                selectedMonth.dayWeek[0].isSelected = true
                selectedDay = selectedMonth.dayWeek[0]
            }

            monthAdapter.notifyDataSetChanged()

            // Only in the current month: it re-selects the same index as the branch above and
            // scrolls to it; another month keeps its first day, scrolled to as nextArrow does.
            if (selectedMonth.year == currentYear && selectedMonth.month == Calendar.getInstance().get(Calendar.MONTH) + 1) {
                selectedMonth.dayWeek[Calendar.getInstance()
                    .get(Calendar.DAY_OF_MONTH)].isSelected = true

                selectedDay =
                    selectedMonth.dayWeek[Calendar.getInstance().get(Calendar.DAY_OF_MONTH)]
                // The target is one past the selected index. With today the 10th, the selected day
                // 11 sits at index 10 and the scroll goes to 11.
                dayRecycler.smoothScrollToPosition(
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1
                )
            } else {
                dayRecycler.smoothScrollToPosition(0)
            }
        }

        // Posted so the scrolls run after the recyclers have been laid out. For every month, the
        // day whose number equals today's day-of-month yields a scroll to its index, which is that
        // day minus one.
        dayRecycler.post {
            monthList.forEach {
                it.dayWeek.forEach { day ->
                    if (day.day.toInt() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                        dayRecycler.smoothScrollToPosition(it.dayWeek.indexOf(day))
                    }
                }
            }

            // On a month's last day the current month was removed, and the next month's first day
            // is selected, so the strip returns to the start.
            if (isLastDayOfMonth(Date())) {
                dayRecycler.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Builds one bean per day, labelled with its number and weekday. It then marks tomorrow as
     * selected when the month is today's month.
     */
    fun buildDays(year: Int, month: Int): MutableList<MonthDayBean> {
        val dayWeekList: MutableList<MonthDayBean> = mutableListOf()
        val daysInMonth = getDaysInMonth(year, month)

        for (i in 0 until daysInMonth) {
            val calendar = Calendar.getInstance()
            calendar.set(year, month - 1, i + 1)
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            dayWeekList.add(MonthDayBean().apply {
                day = (i + 1).toString()
                week = "周${weekNames[dayOfWeek]}"
            })
        }

        dayWeekList.forEach {
            val calendar = Calendar.getInstance()
            // Matches the day after today in the current year and month. With today the 10th, day
            // "11" is selected. On the last day no number matches, because tomorrow falls in the
            // next month.
            if (it.day.toInt() == calendar.get(Calendar.DAY_OF_MONTH) + 1 && year == calendar.get(
                    Calendar.YEAR
                ) && month == calendar.get(Calendar.MONTH) + 1
            ) {
                selectedDay = it
                it.isSelected = true
            }
        }

        // Runs for every month built, so on a month's last day each month's first day is flagged.
        // selectedDay then ends as the first day of the final month built.
        if (isLastDayOfMonth(Date())) {
            selectedDay = dayWeekList[0]
            dayWeekList[0].isSelected = true
        }

        return dayWeekList
    }

    /**
     * The current year starts at today's 1-based month, and the next year covers months 1 to 12.
     * Starting in month 10, this gives 3 + 12 = 15 entries.
     */
    fun buildMonths() {
        for (year in currentYear until endYear) {
            if (year == currentYear) {
                for (month in Calendar.getInstance().get(Calendar.MONTH) + 1 until 13) {
                    monthList.add(YearMonthBean().apply {
                        this.year = year
                        this.month = month
                        this.dayWeek = buildDays(year, month)
                    })
                }
            } else {
                for (month in 1 until 13) {
                    monthList.add(YearMonthBean().apply {
                        this.year = year
                        this.month = month
                        this.dayWeek = buildDays(year, month)
                    })
                }
            }
        }
        // On the last day of a month, today's month has no selectable days left, so the list
        // starts with the next month instead. buildDays has already selected that month's first
        // day.
        if (isLastDayOfMonth(Date())) monthList.removeAt(0)
        selectedMonthIndex = 0
        selectedMonth = monthList[0]
    }

    /**
     * Adds one to the day-of-month and relies on the lenient Calendar carrying over. The result is
     * 1 only when the given date was the month's last day. For example, the 30th of a 30-day month
     * becomes the 1st, while the 30th of a 31-day month becomes the 31st.
     */
    fun isLastDayOfMonth(strtodate: Date): Boolean {
        val cal = Calendar.getInstance()
        cal.time = strtodate
        cal[Calendar.DAY_OF_MONTH] = cal[Calendar.DAY_OF_MONTH] + 1
        return cal[Calendar.DAY_OF_MONTH] == 1
    }


    private inner class MonthAdapter() :
        BaseQuickAdapter<YearMonthBean, BaseViewHolder>(R.layout.item_horizontal_calendar_month_rcy) {
        override fun convert(holder: BaseViewHolder, item: YearMonthBean) {
            val tvMonthNum = holder.getView<TextView>(R.id.tvMonthNum)
            val tvYearNum = holder.getView<TextView>(R.id.tvYearNum)
            val tyYue = holder.getView<TextView>(R.id.tyYue)
            val tvYear = holder.getView<TextView>(R.id.tvYear)

            holder.setText(R.id.tvMonthNum, item.month.toString()).setText(
                R.id.tvYearNum, item.year.toString()
            )

            // Only the selected position loads its days into the day strip, so every full rebind
            // of this adapter also reloads the days.
            if (selectedMonthIndex == holder.adapterPosition) {
                tvMonthNum.setTextColor(Color.parseColor("#576DFF"))
                tyYue.setTextColor(Color.parseColor("#576DFF"))
                tvYearNum.setTextColor(Color.parseColor("#576DFF"))
                tvYear.setTextColor(Color.parseColor("#576DFF"))
                tvYearNum.textSize = 20f
                tvMonthNum.textSize = 20f

                // Reset on each load of a month's days. Elsewhere it is only read by the log call
                // in DayAdapter.
                selectedDayIndex = -1
                dayAdapter.setList(item.dayWeek)
            } else {
                tyYue.setTextColor(Color.parseColor("#3D4961"))
                tvMonthNum.setTextColor(Color.parseColor("#3D4961"))
                tvYearNum.setTextColor(Color.parseColor("#3D4961"))
                tvYear.setTextColor(Color.parseColor("#3D4961"))
                tvYearNum.textSize = 14f
                tvMonthNum.textSize = 14f
            }
            // A click clears every day flag in all months, then selects tomorrow in today's month
            // or the first day elsewhere. It loads that month's days and rebinds the strip so the
            // highlight moves.
            holder.itemView.setDebouncedClickListener {
                monthRecycler.smoothScrollToPosition(holder.adapterPosition)
                selectedMonthIndex = holder.adapterPosition
                selectedMonth = item

                monthList.forEach {
                    it.dayWeek.forEach {
                        it.isSelected = false
                    }
                }

                if (selectedMonth.year == currentYear && selectedMonth.month == Calendar.getInstance().get(Calendar.MONTH) + 1) {
                    selectedMonth.dayWeek[Calendar.getInstance()
                        .get(Calendar.DAY_OF_MONTH)].isSelected = true
                    selectedDay = selectedMonth.dayWeek[Calendar.getInstance()
                        .get(Calendar.DAY_OF_MONTH)]
                } else {
                    selectedMonth.dayWeek[0].isSelected = true
                    selectedDay = selectedMonth.dayWeek[0]
                }
                dayAdapter.setList(item.dayWeek)

                if (item.year != currentYear || item.month != Calendar.getInstance().get(Calendar.MONTH) + 1) {
                    dayRecycler.smoothScrollToPosition(0)
                } else {
                    dayRecycler.smoothScrollToPosition(
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    )
                }
                notifyDataSetChanged()
            }

        }
    }

    private inner class DayAdapter() :
        BaseQuickAdapter<MonthDayBean, BaseViewHolder>(R.layout.item_calendar_day_rcy) {
        /**
         * Each day is drawn as past, selected or selectable. A bound selected day scrolls into
         * view and reports the date.
         */
        override fun convert(holder: BaseViewHolder, item: MonthDayBean) {
            holder.setText(R.id.tvWeek, item.week).setText(R.id.tvDay, item.day)

            //周
            val tvWeek = holder.getView<TextView>(R.id.tvWeek)
            //日
            val tvDay = holder.getView<TextView>(R.id.tvDay)
            //小蓝点
            val ivBlueDot = holder.getView<View>(R.id.ivBlueDot)

            val calendar = Calendar.getInstance()


            val llItem = holder.getView<LinearLayout>(R.id.llItem)
            // Built from selectedMonth, so the items bound here must belong to the month currently
            // selected.
            calendar.set(selectedMonth.year, selectedMonth.month - 1, item.day.toInt())

            val curDate = Calendar.getInstance()
            val currentC = Calendar.getInstance()
            // currentC is tomorrow at the current time of day, and the lenient Calendar carries
            // past the month's end.
            currentC[Calendar.DAY_OF_MONTH] = curDate[Calendar.DAY_OF_MONTH] + 1



            // The comparison is on full instants. Today and earlier days of the selected month
            // always fall before currentC, and those get the grey style and the dot.
            if (calendar.before(currentC)) {
                tvWeek.setTextColor(Color.parseColor("#9CA6B6"))
                tvDay.setTextColor(Color.parseColor("#9CA6B6"))
                llItem.setBackgroundResource(R.drawable.shape_eeeff1_10)
                ivBlueDot.visibility = View.VISIBLE
            } else {
                ivBlueDot.visibility = View.GONE

                if (item.isSelected) {
                    dayRecycler.smoothScrollToPosition(holder.adapterPosition)
                    LogUtils.d(selectedDayIndex)

                    tvWeek.setTextColor(Color.parseColor("#ffffff"))
                    tvDay.setTextColor(Color.parseColor("#ffffff"))
                    llItem.setBackgroundResource(R.drawable.shape_blue_radius_10)

                    // Fires on every bind of the selected item, including the rebinds after clicks
                    // and notifyDataSetChanged calls.
                    onDateSelectedListener.onDateSelected(getCurrentDate())
                } else {
                    tvWeek.setTextColor(Color.parseColor("#576DFF"))
                    tvDay.setTextColor(Color.parseColor("#576DFF"))
                    llItem.setBackgroundResource(R.drawable.shape_calendar_5_10)
                }
            }

            holder.itemView.setDebouncedClickListener {

                // The zero-padded fixed-width format makes string order match date order, so
                // clicks on days before tomorrow are ignored.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                val startDate: String = dateFormat.format(calendar.time)
                val newDate: String = dateFormat.format(currentC.time)

                if (startDate < newDate) return@setDebouncedClickListener

                dayRecycler.smoothScrollToPosition(holder.adapterPosition)


                // Flags in every month are cleared so that only one day stays selected. The rebind
                // below then reports it through the listener.
                monthList.forEach {
                    it.dayWeek.forEach {
                        it.isSelected = false
                    }
                }

                item.isSelected = true
                selectedDay = item
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Fields are not zero-padded, so the third month's seventh day ends in "-3-7".
     */
    fun getCurrentDate(): String {
        return "${selectedMonth.year}-${selectedMonth.month}-${selectedDay.day}"
    }


    fun setOnDateSelected(listener: OnDateSelectedListener) {
        onDateSelectedListener = listener
    }
}
