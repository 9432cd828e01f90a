/*
 * Shows a centred, non-cancellable confirmation dialog. Its texts, description alignment, cancel
 * visibility and callbacks are set through the fields and setters before it is shown. onCreateView
 * inflates dialog_makesure, styles the dialog, and bindViews copies every setting into the views
 * once, so later changes do not reach a dialog already on screen. Each button runs its callback
 * and then dismisses, and onStart sizes the window.
 */
package com.valbenor.base.dlg

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valbenor.app.project.R

// Confirmation dialog with a title, a description and confirm/cancel buttons
class MakeSureDialogFragment : DialogFragment() {
    @JvmField
    var onConfirm: () -> Unit = {}
    var onCancel: () -> Unit = {}
    var cancelText = "取消"
    @JvmField
    var confirmText = "确定"
    @JvmField
    var titleText = "温馨提示"
    var descText = "确认进行此项操作吗?"
    @JvmField
    var showCancel: Boolean = true

    // default center alignment
    private var centerDesc = true

    /**
     * These are assigned in onCreateView and bindViews, and reading them earlier throws an
     * uninitialized-property exception.
     */
    private lateinit var rootView: View
    private lateinit var cancelView: TextView
    private lateinit var confirmView: TextView
    private lateinit var descView: TextView
    private lateinit var titleView: TextView

    fun setShowCancel(showCancel: Boolean) {
        this.showCancel = showCancel
    }

    /**
     * centerDesc defaults to true, so calling setDesc without it resets an earlier left alignment
     * to centred.
     */
    fun setDesc(
        desc: String,
        centerDesc: Boolean = true,
    ) {
        this.descText = desc
        this.centerDesc = centerDesc
    }

    fun setOnConfirm(onConfirm: () -> Unit) {
        this.onConfirm = onConfirm
    }

    fun setConfirmText(data: String) {
        this.confirmText = data
    }

    fun setTitleText(title: String) {
        this.titleText = title
    }

    /**
     * The callback runs before dismissal, so it can still use the dialog; if it throws, dismiss is
     * not reached and the dialog stays open.
     */
    private fun handleConfirm(view: View) {
        onConfirm()
        dialog?.dismiss()
    }

    private fun handleCancel(view: View) {
        onCancel()
        dialog?.dismiss()
    }

    fun applyDialogStyle() {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches do not close the dialog, so the buttons are left to do
        // it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }

    fun bindViews() {
        confirmView = rootView.findViewById<TextView>(R.id.tv_confirm)
        cancelView = rootView.findViewById<TextView>(R.id.tv_cancel)
        confirmView.text = confirmText
        cancelView.text = cancelText

        descView = rootView.findViewById<TextView>(R.id.tv_content)
        descView.text = descText
        if (centerDesc) {
            descView.gravity = Gravity.CENTER
        } else {
            descView.gravity = Gravity.LEFT
        }

        // Hiding uses GONE, so the cancel button takes no space.
        if (showCancel) {
            cancelView.visibility = View.VISIBLE
        } else {
            cancelView.visibility = View.GONE
        }

        confirmView.text = confirmText

        titleView = rootView.findViewById<TextView>(R.id.tv_title)
        titleView.text = titleText

        confirmView.setOnClickListener(::handleConfirm)
        cancelView.setOnClickListener(::handleCancel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_makesure, container, false)
        applyDialogStyle()
        bindViews()
        return rootView
    }

    override fun onStart() {
        val displayMetrics: DisplayMetrics? = resources.displayMetrics
        // The width is 80% of the screen width, for example 1080 px gives 864. Without metrics it
        // falls back to 0.
        val width = (displayMetrics?.widthPixels ?: 0) * 0.8f
        dialog?.window?.attributes?.width = width.toInt()
        dialog?.window?.setGravity(Gravity.CENTER)
        super.onStart()
    }

    /**
     * Emptied by clearViews when the view is destroyed; nothing in this class adds to it.
     */
    var views = mutableMapOf<Int, View>()

    open fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
