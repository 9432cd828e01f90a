/*
 * Shows a fixed-size, centered information dialog whose single button, tvOk, only dismisses it.
 * The layout is inflated and the listener attached in onCreateView, and onStart sets the window
 * size before super.onStart shows it.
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
 * Has no constructor parameters and passes nothing back to its caller; dismissal is its only
 * action.
 */
class CoinsExplaintionDilalog : DialogFragment() {

    private lateinit var rootView: View
    private val viewCache = mutableMapOf<Int, View>()

    private lateinit var tvOk: TextView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dilaog_coins_explaition, container, false)

        tvOk = rootView.findViewById(R.id.tvOk)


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
        val width = (displayMetrics?.widthPixels ?: 0) * 0.85f
        // The window takes 85% of the screen width and 65% of its height, truncated by toInt: a
        // 1080 × 2400 screen gives 918 × 1560 pixels.
        val height = (displayMetrics?.heightPixels ?: 0) * 0.65f
        dialog?.window?.attributes?.width = (width).toInt()
        dialog?.window?.attributes?.height = (height).toInt()
        dialog?.window?.setGravity(Gravity.CENTER)

        super.onStart()
    }

    private fun setupListeners() {
        tvOk.setDebouncedClickListener { dismiss() }
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
