/*
 * Shows an agreement dialog whose body text links to the user agreement and privacy policy pages,
 * opened in CommonWebView. onCreateView inflates the layout and binds the three text views. It
 * then calls initWindow and initText in that order, since initText needs the bound fields. onStart
 * sizes and centres the window. Confirm hands control to onSureClick, and cancel finishes every
 * activity.
 */
package com.valbenor.app.project.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.CommonWebView
import com.blankj.utilcode.util.ActivityUtils
import app.ui.setDebouncedClickListener

/**
 * Agreement prompt; the confirm button only forwards to onSureClick, so the caller decides what
 * happens after agreement. onSureClick defaults to a no-op, so the system can recreate the dialog.
 */
class UserProDialog(val onSureClick: () -> Unit = {}) : DialogFragment() {

    // All four are assigned in onCreateView before initText runs. Reading them earlier throws
    // UninitializedPropertyAccessException.
    lateinit var inflate: View
    lateinit var tv_cancel: TextView
    lateinit var tv_confirm: TextView
    lateinit var tvPro: TextView

    fun initWindow() {
        // The dialog drops its title and takes a transparent window background, so only the
        // layout's own background shows.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    fun initText() {

        // This code does not dismiss the dialog on confirm, so closing it, if wanted, is up to
        // onSureClick.
        tv_confirm.setDebouncedClickListener {
            onSureClick.invoke()
        }

        tv_cancel.setDebouncedClickListener {
            // Declining finishes every activity through ActivityUtils, which closes the app's
            // screens rather than just this dialog.
            ActivityUtils.finishAllActivities()
        }

        val message = "亲爱的用户,感谢您信任并使用示例健康!\n\n\n我们依据相关法律制定了"
        val ssb = SpannableStringBuilder(message)


        // 《用户协议》（可点击）
        val agreement = SpannableString("<<示例健康用户协议>>")

        // The ClickableSpan opens the agreement page when tapped. requireContext throws if the
        // fragment has been detached by then. EXCLUSIVE_EXCLUSIVE keeps text appended next to the
        // label from joining the link.
        agreement.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {

                CommonWebView.buildIntent(
                    requireContext(),
                    "https://manage.health.example/h5/#/pages/useragreement/useragreement"
                ).apply {
                    startActivity(this)
                }


            }
        }, 0, agreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        agreement.setSpan(
            ForegroundColorSpan("#576DFF".toColorInt()),
            0,
            agreement.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Appending copies the label's spans into the builder at the label's new position, which
        // is why the ranges above can start at 0 within the label alone.
        ssb.append(agreement)
        ssb.append("和")

        // 《隐私策略》（可点击）
        val privacy = SpannableString("<<示例健康隐私策略>>")

        privacy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {

                CommonWebView.buildIntent(
                    requireContext(),
                    "https://manage.health.example/h5/#/pages/privacypolicy/privacypolicy"
                ).apply {
                    startActivity(this)
                }

            }
        }, 0, privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        privacy.setSpan(
            ForegroundColorSpan("#576DFF".toColorInt()), 0, privacy.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        ssb.append(privacy)

        ssb.append(",请您在点击“同意并继续”之前仔细阅读并充分理解相关条款,其中的重点条款已为您标注，方便您了解自己的权利。")

        tvPro.text = ssb
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpans, so both
        // links would do nothing.
        tvPro.movementMethod = LinkMovementMethod.getInstance()


    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        inflate = inflater.inflate(R.layout.dialog_user_pro, container, false)

        tv_cancel = inflate.findViewById(R.id.tv_cancel)
        tv_confirm = inflate.findViewById(R.id.tv_confirm)
        tvPro = inflate.findViewById(R.id.tvPro)

        initWindow()

        initText()

        return inflate
    }


    override fun onStart() {

        val dm = resources.displayMetrics
        // The dialog width is 85% of the screen width, so 1080 px gives 918 px. If the metrics are
        // null the width falls back to 0.
        val dialogWidth = ((dm?.widthPixels ?: 0) * 0.85f)
        dialog?.window?.attributes?.width = dialogWidth.toInt()
        dialog?.window?.setGravity(Gravity.CENTER)

        // Width and gravity are set before super.onStart, which shows the dialog, so the window
        // has them from its first display.
        super.onStart()
    }

}
