/*
 * Part of the AndroidPicker WheelPicker stand-in (not a class of the library): one wheel, shown as
 * a column of its items, holding the items and the selected index. Tapping an item selects it, as
 * scrolling the wheel onto it would, and tells the listener.
 */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class WheelColumn extends LinearLayout {

    interface Listener {
        void onPicked(int index);
    }

    private final List<Object> items = new ArrayList<>();
    private int selectedIndex;
    private Listener listener;

    WheelColumn(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setItems(List<?> items, int selectedIndex) {
        this.items.clear();
        this.items.addAll(items);
        removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setText(String.valueOf(this.items.get(i)));
            row.setOnClickListener(v -> pick(index));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        select(selectedIndex);
    }

    void select(int index) {
        if (items.isEmpty()) {
            selectedIndex = 0;
            return;
        }
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }

    private void pick(int index) {
        select(index);
        if (listener != null) {
            listener.onPicked(selectedIndex);
        }
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    Object getSelectedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }
}
