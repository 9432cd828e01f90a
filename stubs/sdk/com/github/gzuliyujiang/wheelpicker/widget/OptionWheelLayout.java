/*
 * Stand-in for AndroidPicker's OptionWheelLayout (WheelPicker is served only by JitPack, not
 * here): one wheel of options holding the items and the selected index. setDefaultPosition selects
 * quietly; an item picked on the wheel is reported to the OnOptionSelectedListener.
 */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;

import java.util.List;

public class OptionWheelLayout extends LinearLayout {

    private final WheelColumn wheel;
    private OnOptionSelectedListener onOptionSelectedListener;

    public OptionWheelLayout(Context context) {
        this(context, null);
    }

    public OptionWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new WheelColumn(context);
        wheel.setListener(index -> {
            if (onOptionSelectedListener != null) {
                onOptionSelectedListener.onOptionSelected(index, wheel.getSelectedItem());
            }
        });
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(List<?> data) {
        wheel.setItems(data, wheel.getSelectedIndex());
    }

    public void setDefaultPosition(int position) {
        wheel.select(position);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.onOptionSelectedListener = listener;
    }
}
