/*
 * Stand-in for AndroidPicker's OnOptionSelectedListener (WheelPicker is served only by JitPack,
 * not here): told the position and item picked on an option wheel.
 */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionSelectedListener {

    void onOptionSelected(int position, Object item);
}
