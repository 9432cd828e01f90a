package com.valbenor.base.dlg

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A loading dialog shown while a request runs. The host gives it the actions that dismiss and
 * show it on the host's fragment manager; when the user backs out of it, the dismiss action runs.
 * Nothing here shows it, so the show action is not kept.
 */
class NetLoadingDlg : DialogFragment() {

    private var dismissAction: (() -> Unit)? = null

    fun setActions(onDismiss: () -> Unit, onShow: () -> Unit) {
        dismissAction = onDismiss
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Touching outside does not close it, but back still cancels and so reaches onCancel.
        return LoadingPopup(requireContext()).apply { setCanceledOnTouchOutside(false) }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // This runs only when the user cancels, because a dismiss from code does not call
        // onCancel.
        dismissAction?.invoke()
    }

    companion object {
        fun newInstance(): NetLoadingDlg {
            return NetLoadingDlg()
        }
    }
}
