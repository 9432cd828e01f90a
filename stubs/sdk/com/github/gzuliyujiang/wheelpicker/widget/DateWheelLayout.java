/*
 * Stand-in for AndroidPicker's DateWheelLayout (WheelPicker is served only by JitPack, not here):
 * three wheels (year, month, day) with their labels, ranging from today to ten years ahead and
 * starting on today. Each wheel holds its items and selected index; the months and days offered
 * follow the year and month picked (no day before today, none past the month's end), and each pick
 * is reported to the OnDateSelectedListener.
 */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.contract.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Unlike the library's DateWheelLayout, there is no setRange, setDateMode or formatter, so the
 * range from today to ten years ahead and the year-month-day wheels can't be changed.
 */
public class DateWheelLayout extends LinearLayout {

    private static final int YEARS_AHEAD = 10;

    private final WheelColumn yearWheel;
    private final WheelColumn monthWheel;
    private final WheelColumn dayWheel;
    private final TextView dayLabelView;
    private final int startYear;
    private final int startMonth;
    private final int startDay;
    private OnDateSelectedListener onDateSelectedListener;

    public DateWheelLayout(Context context) {
        this(context, null);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar today = Calendar.getInstance();
        startYear = today.get(Calendar.YEAR);
        startMonth = today.get(Calendar.MONTH) + 1;
        startDay = today.get(Calendar.DAY_OF_MONTH);

        yearWheel = new WheelColumn(context);
        monthWheel = new WheelColumn(context);
        dayWheel = new WheelColumn(context);
        addColumn(yearWheel, "年");
        addColumn(monthWheel, "月");
        dayLabelView = addColumn(dayWheel, "日");

        yearWheel.setItems(range(startYear, startYear + YEARS_AHEAD), 0);
        fillMonths(startMonth);
        fillDays(startDay);
        yearWheel.setListener(index -> {
            fillMonths(getSelectedMonth());
            fillDays(getSelectedDay());
            dateSelected();
        });
        monthWheel.setListener(index -> {
            fillDays(getSelectedDay());
            dateSelected();
        });
        dayWheel.setListener(index -> dateSelected());
    }

    private TextView addColumn(WheelColumn wheel, String label) {
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return labelView;
    }

    private void fillMonths(int wantedMonth) {
        int first = getSelectedYear() == startYear ? startMonth : 1;
        monthWheel.setItems(range(first, 12), Math.max(wantedMonth, first) - first);
    }

    private void fillDays(int wantedDay) {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(getSelectedYear(), getSelectedMonth() - 1, 1);
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = getSelectedYear() == startYear && getSelectedMonth() == startMonth ? startDay : 1;
        dayWheel.setItems(range(first, last), Math.min(Math.max(wantedDay, first), last) - first);
    }

    private void dateSelected() {
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            values.add(i);
        }
        return values;
    }

    public int getSelectedYear() {
        return (Integer) yearWheel.getSelectedItem();
    }

    public int getSelectedMonth() {
        return (Integer) monthWheel.getSelectedItem();
    }

    public int getSelectedDay() {
        return (Integer) dayWheel.getSelectedItem();
    }

    public TextView getDayLabelView() {
        return dayLabelView;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }
}
