/*
 * Hosts a subclass layout inside a full-window container dialog. onCreateView builds the
 * container, constrains the content by getAlignment, then makes the window transparent and
 * full-size, and onViewCreated hands control to initContent. The dialog cannot be cancelled, show
 * skips adding it twice, and the views map is emptied whenever the view is destroyed.
 */
package com.valbenor.base.dlg

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valbenor.app.project.R
import app.layout.Alignment

/**
 * Base dialog that places the subclass layout inside a full-window container,
 * aligned according to [getAlignment].
 */
abstract class BaseDlg : DialogFragment() {
    /**
     * Both inflations pass a parent only to get fitting layout params, without attaching. The root
     * of dlg_container and the root of the getLayoutId layout must each be a ConstraintLayout, or
     * the casts throw.
     */
    fun attachContent(inflater: LayoutInflater, window: Window): View {
        val windowContent =
            inflater.inflate(
                R.layout.dlg_container,
                window.findViewById(Window.ID_ANDROID_CONTENT),
                false,
            ) as ConstraintLayout
        val contentView =
            inflater.inflate(
                getLayoutId(),
                windowContent,
                false,
            ) as ConstraintLayout

        val params = contentView.layoutParams as ConstraintLayout.LayoutParams
        // TOP constrains only the top edge, BOT only the bottom edge, and CENTER both edges, which
        // centres the content vertically. Left and right constraints are set below in every case.
        when (getAlignment()) {
            Alignment.TOP -> {
                params.topToTop = windowContent.top
            }

            Alignment.CENTER -> {
                params.topToTop = windowContent.top
                params.bottomToBottom = windowContent.bottom
            }

            Alignment.BOT -> {
                params.bottomToBottom = windowContent.bottom
            }
        }
        params.leftToLeft = windowContent.left
        params.rightToRight = windowContent.right

        windowContent.addView(contentView, params)

        return windowContent
    }

    fun configureWindow(window: Window) {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent background and MATCH_PARENT size let the container fill the window while
        // only the aligned content shows.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches do not dismiss the dialog.
        isCancelable = false
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        dialog?.window?.let {
            // Returns null when the dialog or its window is missing, and then onViewCreated, and
            // so initContent, is not called.
            attachContent(inflater, it).also { _ ->
                configureWindow(it)
            }
        }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initContent(savedInstanceState)
    }

    override fun show(
        manager: FragmentManager,
        tag: String?,
    ) {
        // Skips adding the same instance a second time. commitAllowingStateLoss still commits
        // after the host has saved its state, but the dialog may then be lost on restore.
        if (isAdded) return

        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    open fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    abstract fun getLayoutId(): Int

    abstract fun initContent(savedInstanceState: Bundle?)

    abstract fun getAlignment(): Alignment

    var views = mutableMapOf<Int, View>()
}
