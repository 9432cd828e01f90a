/*
 * Shows a full-width sheet anchored at the bottom of the screen, with a date wheel and a two-item
 * half-day wheel, and reports the choice as strings when OK is tapped. Views are looked up in
 * onCreateView. onViewCreated seeds the fields from the wheel's current date and the first
 * half-day item. Listeners then keep year, month, day and sxFlag in step with each wheel change
 * until tvOk hands them to onSelected and dismisses.
 */
package com.valbenor.app.project.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valbenor.app.project.R
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout
import app.ui.setDebouncedClickListener

/**
 * Picks a date and a half-day option and passes them to onSelected as strings; the flag is the
 * chosen item text, "上午" by default. The default onSelected gives the no-argument constructor
 * that Android uses to restore the dialog; a restored dialog passes its choice to no one.
 */
class ChooseTimeDialog(val onSelected: (year: String, month: String, day: String, flag: String) -> Unit = { _, _, _, _ -> }) : DialogFragment() {

    private lateinit var rootView: View
    private val viewCache = mutableMapOf<Int, View>()

    private lateinit var tvCancle: TextView
    private lateinit var tvOk: TextView
    private lateinit var wlTimer: DateWheelLayout
    private lateinit var wlSX: OptionWheelLayout

    // Kept as strings built with Int.toString, so there is no zero padding: month 3 is passed on
    // as "3", not "03".
    private var year = ""
    private var month = ""
    private var day = ""
    private var sxFlag = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_choose_time, container, false)

        tvCancle = rootView.findViewById(R.id.tvCancle)
        tvOk = rootView.findViewById(R.id.tvOk)
        wlTimer = rootView.findViewById(R.id.wlTimer)
        wlSX = rootView.findViewById(R.id.wlSX)

        configureDialog()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Seeds the fields from whatever the date wheel shows at start, so pressing OK without
        // scrolling still reports a date.
        year = wlTimer.selectedYear.toString()
        month = wlTimer.selectedMonth.toString()
        day = wlTimer.selectedDay.toString()

        sxFlag = "上午"

        setupViews()
    }

    private fun configureDialog() {
        dialog?.apply {
            // Runs from onCreateView, before the dialog gets its content view, because Android
            // throws if window features are requested after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onStart() {
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics?.widthPixels ?: 0
        // Set before super.onStart, which shows the dialog, so the full screen width and bottom
        // gravity take effect when the window is added.
        dialog?.window?.attributes?.width = width
        dialog?.window?.setGravity(Gravity.BOTTOM)

        super.onStart()
    }

    private fun setupViews() {
        tvCancle.setDebouncedClickListener { dismiss() }
        tvOk.setDebouncedClickListener {
            onSelected(year, month, day, sxFlag)
            dismiss()
        }

        wlTimer.setOnDateSelectedListener { year, month, day ->
            updateDate(year, month, day)
        }

        val list = listOf("上午", "下午")
        wlSX.setData(list)
        wlSX.setOnOptionSelectedListener { index, item ->
            updatePeriod(index, item)
        }

        wlTimer.dayLabelView
    }

    private fun updateDate(y: Int, m: Int, d: Int) {
        year = y.toString()
        month = m.toString()
        day = d.toString()
    }

    // index is ignored and the item text itself becomes the flag; a null item would give the
    // string "null".
    private fun updatePeriod(index: Int, item: Any?) {
        sxFlag = item.toString()
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
