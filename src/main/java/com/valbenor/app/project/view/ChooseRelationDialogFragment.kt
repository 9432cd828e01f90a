/*
 * Shows a bottom dialog with a wheel of seven fixed relation labels and returns the chosen label
 * through onConfirm. The caller sets sourceItems and onConfirm before showing it. The wheel is
 * always filled from relationLabels, while sourceItems only decides whether the height is capped
 * and is copied into items. Scrolling the wheel updates selectedRelation, and confirm passes that
 * label to onConfirm and then dismisses.
 */
package com.valbenor.app.project.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.KeyValue
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout
import app.ui.setDebouncedClickListener

class ChooseRelationDialogFragment : DialogFragment() {
    private lateinit var rootView: View
    /**
     * Only its size is read: more than 8 entries caps the dialog height in onStart.
     */
    var sourceItems: List<KeyValue> = listOf()
    private var items: List<KeyValue> = listOf()
    var placeholder = ""
    var onConfirm: (String) -> Unit = {}
    /**
     * Pairs codes "01" to "07" with the same labels in the same order as relationLabels; only the
     * label, never the code, reaches onConfirm.
     */
    val relationOptions = arrayListOf<KeyValue>(
        KeyValue("01", "本人"),
        KeyValue("02", "父母"),
        KeyValue("03", "子女"),
        KeyValue("04", "配偶"),
        KeyValue("05", "朋友"),
        KeyValue("06", "同事"),
        KeyValue("07", "其他"),
    )
    /**
     * Wheel indexes map straight into this list.
     */
    val relationLabels = arrayListOf<String>(
        "本人",
        "父母",
        "子女",
        "配偶",
        "朋友",
        "同事",
        "其他"
    )
    /**
     * Starts at the wheel's default first label, so confirming without scrolling passes it.
     */
    var selectedRelation = relationLabels[0]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_choose, container, false)
        items = sourceItems
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return rootView
    }

    override fun onStart() {
        // The width is the full screen; on a 2400 px tall screen the capped height would be 1680
        // px.
        val width: Float = (resources.displayMetrics?.widthPixels ?: 0) * 1f
        val height: Float = (resources.displayMetrics?.heightPixels ?: 0) * 0.7f
        dialog?.window?.getAttributes()?.width = width.toInt()
        // With 8 or fewer source items the window keeps its default height.
        if (sourceItems.size > 8) {
            dialog?.window?.getAttributes()?.height = height.toInt()
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)

        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

//        设置背景色为白色
        dialog?.window?.setBackgroundDrawableResource(R.drawable.radius_white)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(true)

        // Position 0 matches the initial selectedRelation, so the wheel and the value agree before
        // any scroll.
        requireView().findViewById<OptionWheelLayout>(R.id.optionWheelLayout).setData(relationLabels)
        requireView().findViewById<OptionWheelLayout>(R.id.optionWheelLayout).setDefaultPosition(0)
        requireView().findViewById<OptionWheelLayout>(R.id.optionWheelLayout).setOnOptionSelectedListener { index, item ->
            selectedRelation = relationLabels.get(index)
        }

        requireView().findViewById<TextView>(R.id.tvCancel).setDebouncedClickListener {
            dismiss()
        }
        // The callback runs before dismiss, receiving the label string.
        requireView().findViewById<TextView>(R.id.tvConfirm).setDebouncedClickListener {
            onConfirm(selectedRelation)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
