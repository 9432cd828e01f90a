/*
 * Captures a handwritten signature in a landscape, full-screen, screen-on activity and returns the
 * uploaded image's path to the caller. Pressing submit runs submitSignature, which rejects an
 * untouched pad, shows loading, writes the pad's bitmap to a PNG under filesDir and uploads it as
 * a multipart form through the view model. onUploadResult handles each LiveData emission: it
 * dismisses loading, and on success sets RESULT_OK with an "imagePath" extra and finishes. The
 * hint text hides on the first stroke through onSignChanged and reappears when the clear button
 * empties the pad.
 */
package com.valbenor.app.project.activity.signature

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.UserInfoActivityViewModel
import com.valbenor.app.project.view.SignatureView
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.PathUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import app.ui.setDebouncedClickListener
import java.io.File

/**
 * Implements SignListener so the signature view can report the first stroke back to this activity.
 */
class SignatureActivity : BaseAct(), SignatureView.SignListener{
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SignatureActivity::class.java)
        }
    }

    /**
     * Resolved lazily, so ViewModelProvider runs on first use, after the activity exists; the view
     * model is scoped to this activity.
     */
    private val viewModel: UserInfoActivityViewModel by lazy {
        ViewModelProvider(this)[UserInfoActivityViewModel::class.java]
    }

    /**
     * On success the returned string goes under "imagePath", the key
     * SignaturePdfActivity.onSignResult reads. On failure the activity stays open for a retry, and
     * the toast text is the exception message, which may be null.
     */
    private fun onUploadResult(result: Result<String>) {
        dismissLoading()
        if (result.isSuccess) {
            val imagePath = result.getOrNull()
            ToastUtils.showShort("签字图片上传成功")
            val intent = Intent()
            intent.putExtra("imagePath", imagePath)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    override fun getLayoutId() = R.layout.activity_signature

    /**
     * Only a true flag hides the hint; false is ignored, and the clear button is what shows the
     * hint again.
     */
    override fun onSignChanged(isStarted : Boolean) {
        if(isStarted){
            findViewById<TextView>(R.id.tvSignHint).visibility = View.GONE
        }
    }

    override fun initViews() {
        findViewById<SignatureView>(R.id.signatureView).setOnSignListener(this)
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
        findViewById<Button>(R.id.btnSubmit).setDebouncedClickListener {
            submitSignature()
        }
        // Clearing the drawing and showing the hint together keeps the hint in step with an empty
        // pad.
        findViewById<Button>(R.id.btnClear).setDebouncedClickListener {
            findViewById<SignatureView>(R.id.signatureView).clearSignature()
            findViewById<TextView>(R.id.tvSignHint).visibility = View.VISIBLE
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        //第一行为横屏配置
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun initListener() {
    }

    /**
     * Encodes the view's cacheBitmap to bytes, writes them to a fixed file name under filesDir,
     * and returns that absolute path to submitSignature.
     */
    private fun saveSignatureImage(): String {
        val bytes = ConvertUtils.bitmap2Bytes(findViewById<SignatureView>(R.id.signatureView).cacheBitmap)
        val path = PathUtils.join(filesDir.absolutePath, "sign_planting_survey.png")
        FileIOUtils.writeFileFromBytesByStream(path, bytes, true)
        return path
    }

    private fun submitSignature() {
        // The view's touched flag guards against uploading an empty pad; in that case no loading
        // is shown and nothing is saved.
        if (!findViewById<SignatureView>(R.id.signatureView).touched) {
            ToastUtils.showShort("请先签字")
            return
        }
        showLoading()
        updateLoadingMessage("上传中")
        val file = File(saveSignatureImage())
        if (file.exists()) {
            // The form has a single part named "file", which carries the saved file's own name.
            val fileBody = file.asRequestBody("multipart/form-data".toMediaType())
            val body = MultipartBody.Builder()
                .addFormDataPart("file", file.name, fileBody)
                .setType(MultipartBody.FORM)
                .build()
            // Each submit observes a new LiveData with this activity as owner, so the result is
            // delivered only while the activity is alive.
            viewModel.uploadFile(body).observe(this){
                onUploadResult(it)
            }

        }
    }
}
