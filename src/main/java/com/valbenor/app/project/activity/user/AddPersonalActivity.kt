/*
 * A form screen that either adds a new person or edits an existing one, chosen by whether the
 * launching intent carries a RightsOwnerResponse under "rightsownerresponse". initData prefills
 * the fields from that extra. The save button checks name, phone and ID number in order and stops
 * at the first failure with a toast. Once every check passes, it builds an
 * InsertRightsOwnerRequest and calls insert or update on AddPersonalViewModel. It then observes
 * the returned LiveData to hide the loading state and close on success.
 */
package com.valbenor.app.project.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.integration.IdCardValidator
import integration.PhoneValidator
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener

class AddPersonalActivity : BaseAct() {
    /**
     * Set only in initData when the extra is present; the update branch reads its id.
     */
    private var rightsOwner: RightsOwnerResponse? = null

    /**
     * Lazy, so the provider runs on first save rather than at construction; the ViewModel is
     * scoped to this activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[AddPersonalViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_personal
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "新增人员"
        if (intent?.getSerializableExtra("rightsownerresponse") != null) {
            rightsOwner =
                intent?.getSerializableExtra("rightsownerresponse") as RightsOwnerResponse
            rightsOwner?.let {
                findViewById<EditText>(R.id.etName).setText(it.name)
                findViewById<EditText>(R.id.etPhone).setText(it.phone)
                findViewById<EditText>(R.id.etIdCard).setText(it.identificationNo)
            }
        }
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvSave).setDebouncedClickListener {
            if (findViewById<EditText>(R.id.etName).text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入姓名")
                return@setDebouncedClickListener
            }

            if (findViewById<EditText>(R.id.etPhone).text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入手机号码")
                return@setDebouncedClickListener
            }

            // The length check uses the raw text, so surrounding spaces count toward the 11, while
            // the validator below receives the trimmed string.
            if (findViewById<EditText>(R.id.etPhone).text.toString().length != 11) {
                ToastUtils.showShort("请输入合法的手机号码")
                return@setDebouncedClickListener
            }

            if (!PhoneValidator.isValidPhone(
                    findViewById<EditText>(R.id.etPhone).text.toString().trim()
                )
            ) {
                ToastUtils.showShort("请输入合法的手机号码")
                return@setDebouncedClickListener
            }

            if (findViewById<EditText>(R.id.etIdCard).text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入身份证号码")
                return@setDebouncedClickListener
            }

            // Inner spaces are removed before validation, matching the value later sent in the
            // request.
            if (!IdCardValidator.isValid(
                    findViewById<EditText>(R.id.etIdCard).text.toString().trim().replace(" ", "")
                )
            ) {
                ToastUtils.showShort("请输入合法的身份证号码")
                return@setDebouncedClickListener
            }

            // Every result path below calls dismissLoading, so each branch that returns before
            // this point must not show loading.
            showLoading()
            val request = InsertRightsOwnerRequest()
            // Fixed codes sent on every save, in both add and edit mode.
            request.type = "1"
            // All spaces are stripped from the name, so "Li Ming" is sent as "LiMing".
            request.name = findViewById<EditText>(R.id.etName).text.toString().trim().replace(" ", "")
            request.identificationType = "1"
            request.identificationNo =
                findViewById<EditText>(R.id.etIdCard).text.toString().trim().replace(" ", "")
            request.phone = findViewById<EditText>(R.id.etPhone).text.toString().trim().replace(" ", "")

            // Uses the same condition as initData, so prefilled screens always go to update and
            // empty ones to insert.
            if (intent?.getSerializableExtra("rightsownerresponse") == null) {
                // Each tap creates a new LiveData and observer bound to this activity's lifecycle,
                // so the result is delivered only while the screen is alive.
                viewModel.insertRightsOwner(request).observe(this) {
                    dismissLoading()
                    if (it.isSuccess) {
                        ToastUtils.showShort("保存成功")
                        finish()
                    } else {
                        // A failure whose exception has no message shows a toast with null text.
                        ToastUtils.showShort(it.exceptionOrNull()?.message)
                    }
                }
            } else {
                // The id of the prefilled record is what makes the server treat this as an edit.
                request.id = "${rightsOwner?.id}"
                viewModel.updateRightsOwner(request).observe(this) {
                    dismissLoading()
                    if (it.isSuccess) {
                        ToastUtils.showShort("保存成功")
                        finish()
                    } else {
                        ToastUtils.showShort(it.exceptionOrNull()?.message)
                    }
                }
            }
        }
    }

    override fun initListener() {

    }

    companion object {

        /**
         * Passing null stores a null extra, so getSerializableExtra returns null and the screen
         * opens in add mode.
         */
        fun createIntent(context: Context, data: RightsOwnerResponse?): Intent {
            return Intent(context, AddPersonalActivity::class.java)
                .putExtra("rightsownerresponse", data)
        }
    }
}
