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
import com.valbenor.app.project.bean.MyRight
import app.ui.setDebouncedClickListener

/**
 * Shows one right: its name, subtitle and text. With showOutside, which the member service page
 * passes for a right of the active service, it also tells whether the user holds the right and
 * how many uses are left.
 */
class ShowRightOwnerDialog(
    val right: MyRight = MyRight(),
    val showOutside: Boolean = false,
    val isHaving: Boolean = false,
    val num: Int = 0
) : DialogFragment() {

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_show_right_owner, container, false)

        rootView.findViewById<TextView>(R.id.tvRightName).text = right.name
        rootView.findViewById<TextView>(R.id.tvRightSubTitle).text = right.subTitle
        rootView.findViewById<TextView>(R.id.tvRightText).text = right.text
        // Without showOutside, the owner line keeps the visibility the layout gives it.
        if (showOutside) {
            val tvOwnerState = rootView.findViewById<TextView>(R.id.tvOwnerState)
            tvOwnerState.visibility = View.VISIBLE
            // num appears only in the held text, and the not-held text ignores it.
            tvOwnerState.text = if (isHaving) "您已拥有该权益，剩余${num}次" else "您暂未拥有该权益"
        }

        // This runs before the fragment puts the view into the dialog, which requestWindowFeature
        // requires.
        configureDialog()
        rootView.findViewById<TextView>(R.id.tvOk).setDebouncedClickListener { dismiss() }

        return rootView
    }

    private fun configureDialog() {
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onStart() {
        val displayMetrics = resources.displayMetrics
        // 85% of the screen width, centred.
        val width = (displayMetrics?.widthPixels ?: 0) * 0.85f
        // Example: a 1080 px wide screen gives a 918 px dialog, with the fraction truncated.
        dialog?.window?.attributes?.width = (width).toInt()
        dialog?.window?.setGravity(Gravity.CENTER)

        // Size and gravity are set before super.onStart shows the window.
        super.onStart()
    }
}
