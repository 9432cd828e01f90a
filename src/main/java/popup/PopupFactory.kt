package popup

import android.content.Context
import anim.AnimationType
import com.valbenor.base.dlg.LoadingPopup

class PopupFactory {

    /**
     * Collects the options, then applies them to the popup given to [asCustom]. Unset options
     * leave the popup's own behaviour: dismissed by Back and by outside touches, no width limit,
     * the platform's window animation.
     */
    class Builder(context: Context?) {
        /**
         * These defaults match the popup's own behaviour when an option is left unset.
         */
        private var dismissOnBackPressed = true
        private var dismissOnTouchOutside = true
        private var maxWidth = 0
        private var popupAnimation: AnimationType? = null

        fun dismissOnBackPressed(dismiss: Boolean): Builder {
            dismissOnBackPressed = dismiss
            return this
        }

        fun dismissOnTouchOutside(dismiss: Boolean): Builder {
            dismissOnTouchOutside = dismiss
            return this
        }

        /**
         * The widest the popup may grow, in pixels; 0 for no limit.
         */
        fun maxWidth(maxWidth: Int): Builder {
            this.maxWidth = maxWidth
            return this
        }

        fun popupAnimation(animation: AnimationType): Builder {
            popupAnimation = animation
            return this
        }

        /**
         * Applies the options to [popup] and returns it, not yet shown.
         */
        fun asCustom(popup: LoadingPopup): LoadingPopup {
            popup.setCancelable(dismissOnBackPressed)
            popup.setCanceledOnTouchOutside(dismissOnTouchOutside)
            popup.setMaxWidth(maxWidth)
            // Only NoAnimation touches the window. Every other type keeps the platform animation.
            if (popupAnimation == AnimationType.NoAnimation) {
                // 0 removes the window's enter and exit animations.
                popup.window?.setWindowAnimations(0)
            }
            return popup
        }
    }
}
