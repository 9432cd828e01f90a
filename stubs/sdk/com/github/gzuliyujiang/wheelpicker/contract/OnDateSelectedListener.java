/*
 * Stand-in for AndroidPicker's OnDateSelectedListener: told the date picked on a date wheel.
 */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDateSelectedListener {

    void onDateSelected(int year, int month, int day);
}
