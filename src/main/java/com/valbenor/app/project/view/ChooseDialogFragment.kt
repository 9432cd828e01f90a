/*
 * Shows a bottom-anchored dialog that offers album or camera. Views are bound and the window is
 * configured in onCreateView, the width is set to 85% of the screen in onStart, and the title is
 * filled in onViewCreated. Each choice runs its callback and then dismisses the dialog.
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
 * Callbacks and title are constructor arguments, so a fragment recreated by the system through its
 * no-arg constructor cannot restore them: it gets an empty title and callbacks that do nothing.
 */
class ChooseDialogFragment(private val title: String = "", val openAlbum: ()->Unit = {}, val takePhoto:()->Unit = {}) : DialogFragment() {


    private lateinit var inflate : View
    private lateinit var tvOpenAlbum: TextView
    private lateinit var tvTakePhoto: TextView
    private lateinit var tvCancle: TextView
    private lateinit var tvTitle: TextView

    private fun initDialogWindow(){
        // requestWindowFeature must run before the dialog gets its content, which is why it is
        // called from onCreateView.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(false)
        // Dialog turns cancelable back on when cancel-on-touch-outside is enabled, so a tap
        // outside still dismisses it despite the preceding call.
        dialog?.setCanceledOnTouchOutside(true)
    }
    private fun bindClickListeners(){
        tvOpenAlbum.setDebouncedClickListener {
            // The callback runs before dismiss is requested.
            openAlbum()
            dismiss()
        }
        tvTakePhoto.setDebouncedClickListener {
            takePhoto()
            dismiss()
        }
        tvCancle.setDebouncedClickListener {
            dismiss()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        inflate = inflater.inflate(R.layout.dialog_choose_type, container, false)
        tvOpenAlbum = inflate.findViewById(R.id.tvOpenAlbum)
        tvTakePhoto = inflate.findViewById(R.id.tvTakePhoto)
        tvCancle = inflate.findViewById(R.id.tvCancle)
        tvTitle = inflate.findViewById(R.id.tvTitle)

        initDialogWindow()
        bindClickListeners()
        return inflate
    }
    override fun onStart() {
        // On a 1080px-wide screen this gives 918px.
        val width = (resources.displayMetrics?.widthPixels ?: 0) * 0.85f
        val height = resources.displayMetrics.heightPixels
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = width.toInt()
        dialog?.window?.setGravity(Gravity.BOTTOM)
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvTitle.text = title
    }
}
