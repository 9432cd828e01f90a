/*
 * Collects a name, ID card number and phone number, checks them on the device, asks the server for
 * a certification URL and passes it to FaceVerification, then checks the result with the stored
 * certifyId each time the screen resumes. The click handler in initViews fills certifyId from the
 * URL response. onResume schedules a delayed task on the shared timer that calls
 * startVerification, which does nothing until certifyId is set. A successful result saves the user
 * info, cancels the timer and closes the screen. Both network calls go through
 * CertificationViewModel and are observed with this activity as lifecycle owner.
 */
package com.valbenor.app.project.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.integration.FaceVerification
import app.integration.IdCardValidator
import app.integration.UserManager
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.GetCertifyUrlRequest
import com.valbenor.app.project.bean.request.ResultifpassRequest
import com.valbenor.app.project.bean.response.GetCertifyUrlResponse
import com.valbenor.app.project.bean.response.UserInfo
import com.valbenor.base.BaseAct
import com.alipay.mobile.android.verify.sdk.ServiceFactory
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.GsonUtils
import java.util.Timer
import java.util.TimerTask
import app.ui.addAfterTextChangedListener
import app.ui.setDebouncedClickListener

class CertificationActivity : BaseAct() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, CertificationActivity::class.java)
        }
    }

    /**
     * Empty until a certify URL response arrives; startVerification treats empty as nothing to
     * check, so resumes before any submit make no network call.
     */
    private var certifyId = ""
    /**
     * One Timer shared by every onResume schedule; its tasks run on the timer's own thread, and it
     * is cancelled on success and in onDestroy.
     */
    private val timer = Timer()
    private val viewModelLazy by lazy { ViewModelProvider(this)[CertificationViewModel::class.java] }
    private val viewModel: CertificationViewModel
        get() = viewModelLazy

    override fun getLayoutId(): Int {
        return R.layout.activity_certification
    }

    override fun initViews() {
        findViewById<TextView>(R.id.btnSubmit).setDebouncedClickListener {
            // Spaces are removed everywhere in the text, not only trimmed, so "138 0013 8000"
            // becomes an 11-character phone string and passes the length check.
            val nameStr = findViewById<EditText>(R.id.etName).text.toString().trim().replace(" ", "")
            val idCardStr = findViewById<EditText>(R.id.etIdNumber).text.toString().trim().replace(" ", "")
            val phoneStr = findViewById<EditText>(R.id.etPhone).text.toString().trim().replace(" ", "")
            if (nameStr.isEmpty()) {
                ToastUtils.showShort("请输入姓名")
                return@setDebouncedClickListener
            }

            if (phoneStr.isEmpty()) {
                ToastUtils.showShort("请输入手机号码")
                return@setDebouncedClickListener
            }

            // Only the length is checked, so any 11 characters pass.
            if(phoneStr.length != 11){
                ToastUtils.showShort("请输入合法的手机号码")
                return@setDebouncedClickListener
            }

            if (!IdCardValidator.isValid(idCardStr)) {
                ToastUtils.showShort("请输入合法的身份证号码")
                return@setDebouncedClickListener
            }
            showLoading()
            // The same bizCode goes into both the request and startCertify.
            val bizCode = ServiceFactory.build().getBizCode(this)
            val liveData = viewModel.requestCertifyUrl(GetCertifyUrlRequest(nameStr, idCardStr, bizCode))
            // A new LiveData and observer are created on each valid submit; a null certifyId or
            // URL in the response is passed on as an empty string.
            liveData.observe(this) { result ->
                dismissLoading()
                result.onSuccess { data ->
                    val response = data as GetCertifyUrlResponse
                    certifyId = response.certifyId ?: ""
                    FaceVerification.startCertify(this, response.certifyId ?: "", response.urlBycertifyId ?: "", bizCode)
                }.onFailure {
                    ToastUtils.showShort(it.message)
                }
            }
        }
        // The three watchers set the submit button to full opacity only when all three fields are
        // non-empty after trimming; this is only visual, since the click handler still runs and
        // does its own checks.
        findViewById<EditText>(R.id.etName).addAfterTextChangedListener {
            if (it.isNotEmpty() && findViewById<EditText>(R.id.etIdNumber).text.trim().isNotEmpty() && findViewById<EditText>(R.id.etPhone).text.trim().isNotEmpty()) {
                findViewById<TextView>(R.id.btnSubmit).setAlpha(1F)
            } else {
                findViewById<TextView>(R.id.btnSubmit).setAlpha(0.5F)
            }
        }
        findViewById<EditText>(R.id.etIdNumber).addAfterTextChangedListener {
            if (it.isNotEmpty() && findViewById<EditText>(R.id.etName).text.trim().isNotEmpty() && findViewById<EditText>(R.id.etPhone).text.trim().isNotEmpty()) {
                findViewById<TextView>(R.id.btnSubmit).setAlpha(1F)
            } else {
                findViewById<TextView>(R.id.btnSubmit).setAlpha(0.5F)
            }
        }
        findViewById<EditText>(R.id.etPhone).addAfterTextChangedListener {
            if (it.isNotEmpty() && findViewById<EditText>(R.id.etName).text.trim().isNotEmpty() && findViewById<EditText>(R.id.etIdNumber).text.trim().isNotEmpty()) {
                findViewById<TextView>(R.id.btnSubmit).setAlpha(1F)
            } else {
                findViewById<TextView>(R.id.btnSubmit).setAlpha(0.5F)
            }
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "实名认证"
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        dismissLoading()
    }

    override fun onResume() {
        super.onResume()
        // Checks the certification result a short while after the screen is shown again
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The timer task runs off the main thread, so the work is posted back because
                // showLoading and observe need the UI thread.
                runOnUiThread {
                    startVerification(certifyId)
                }
            }
        }, 3000L)
    }

    /**
     * Runs 3000 ms after each resume, for example after returning from face verification with
     * certifyId set; on failure it only shows the message, and the next resume tries again.
     */
    private fun startVerification(certifyId: String) {
        if (certifyId.isEmpty()) return
        showLoading()
        val liveData = viewModel.requestUserInfo(ResultifpassRequest(certifyId))
        liveData.observe(this) { result ->
            dismissLoading()
            result.onSuccess { data ->
                val userInfo = data as UserInfo
                UserManager.saveUserInfo(GsonUtils.toJson(userInfo) ?: "")
                // Cancelling here drops any task still pending on the timer before the screen
                // finishes.
                timer.cancel()
                ToastUtils.showShort("实名认证成功")
                finish()
            }.onFailure {
                ToastUtils.showShort(it.message)
            }
        }
    }
}
