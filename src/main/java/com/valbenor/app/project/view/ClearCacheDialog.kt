/*
 * Shows a two-button confirmation sheet at the bottom of the screen: tvClearCache runs the
 * clearCache callback and then dismisses, while tvCancle only dismisses. Views and listeners are
 * set up in onCreateView, and onStart sizes the window just before super.onStart shows it.
 */
package com.valbenor.app.project.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valbenor.app.project.R
import app.ui.setDebouncedClickListener

/**
 * The default empty lambda gives the no-argument constructor that Android uses to recreate a
 * fragment; a recreated dialog clears nothing.
 */
class ClearCacheDialog(val clearCache: (() -> Unit) = { }) : DialogFragment() {

    private lateinit var rootView: View
    private val viewCache = mutableMapOf<Int, View>()

    private lateinit var tvCancle: TextView
    private lateinit var tvClearCache: TextView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_clear_cache, container, false)

        tvCancle = rootView.findViewById(R.id.tvCancle)
        tvClearCache = rootView.findViewById(R.id.tvClearCache)


        configureDialog()
        setupListeners()

        return rootView
    }

    private fun configureDialog() {
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onStart() {
        val displayMetrics = resources.displayMetrics
        // 85% of the screen width, truncated by toInt: a 1080-pixel-wide screen gives 918 pixels,
        // and missing display metrics give a width of 0.
        val width = (displayMetrics?.widthPixels ?: 0) * 0.85f
        dialog?.window?.attributes?.width = (width).toInt()
        dialog?.window?.setGravity(Gravity.BOTTOM)

        super.onStart()
    }

    private fun setupListeners() {
        tvClearCache.setDebouncedClickListener {
            // The callback runs before dismiss, so it executes while the fragment is still
            // attached.
            clearCache.invoke()
            dismiss()
        }

        tvCancle.setDebouncedClickListener { dismiss() }
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
