/*
 * Shows a dialog anchored to the bottom of the screen with three payment options and a cancel
 * button. onCreateView inflates the layout, assigns the four text views, sets up the window and
 * then binds the clicks, so every lateinit field is set before any listener uses it. Tapping an
 * option runs the matching constructor callback and then dismisses the dialog, while cancel only
 * dismisses. onStart sets the width and the bottom gravity before the dialog is shown.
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
import app.ui.setDebouncedClickListener

/**
 * Each callback defaults to a no-op, so an option the caller leaves unset only closes the dialog.
 */
class ChoosePayTypeDialog(
    val openAli: () -> Unit = {},
    val openWx: () -> Unit = {},
    val openBank: () -> Unit = {},
) : DialogFragment() {
    private lateinit var rootView: View
    private lateinit var aliView: TextView
    private lateinit var wxView: TextView
    private lateinit var bankView: TextView
    private lateinit var cancelView: TextView

    // Called from onCreateView, before DialogFragment sets the inflated view as the dialog's
    // content, which requestWindowFeature must precede; the transparent background lets the
    // layout's own background show.
    private fun configureWindow() {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(true)
    }

    // Must run after the four views are assigned, or the lateinit access throws; each option calls
    // its callback before dismiss.
    private fun bindClicks() {
        aliView.setDebouncedClickListener {
            openAli()
            dismiss()
        }
        wxView.setDebouncedClickListener {
            openWx()
            dismiss()
        }
        bankView.setDebouncedClickListener {
            openBank()
            dismiss()
        }
        cancelView.setDebouncedClickListener {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_choose_pay_type, container, false)
        aliView = rootView.findViewById(R.id.tvAli)
        wxView = rootView.findViewById(R.id.tvWx)
        bankView = rootView.findViewById(R.id.tvBank)
        cancelView = rootView.findViewById(R.id.tvCancle)

        configureWindow()
        bindClicks()
        return rootView
    }

    override fun onStart() {
        // With a 1080 px wide screen the dialog is 918 px wide; a missing displayMetrics gives
        // width 0.
        val width: Float = (resources.displayMetrics?.widthPixels ?: 0) * 0.85f
        val height: Float = (resources.displayMetrics?.heightPixels ?: 0) * 1f
        dialog?.window?.getAttributes()?.width = width.toInt()
        dialog?.window?.setGravity(Gravity.BOTTOM)

        // The attributes are changed before super.onStart, which shows the dialog.
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are bound in onCreateView.
    }
}
