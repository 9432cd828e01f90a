/*
 * Shows an agreement PDF loaded from a URL and lets the rights owner sign it. createIntent packs
 * the response bean and the agreement URL. initData hides the sign button if the bean already
 * holds a signature and then loads the agreement. Tapping sign launches SignatureActivity through
 * resultLauncher, and onSignResult writes the returned image path into the bean and submits it
 * through the view model. On success onSignUploaded hides the sign button and reloads the PDF from
 * the URL string the server returned.
 */
package com.valbenor.app.project.activity.signature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.NeedSignServiceResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.github.barteksc.pdfviewer.PDFView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.setDebouncedClickListener
import java.io.IOException
import java.net.URL
import com.github.barteksc.pdfviewer.util.FitPolicy

class SignaturePdfActivity : BaseAct() {
    companion object {
        /**
         * The agreement defaults to the bean's rightsOwnerSignAgreement; a null value becomes "",
         * which loadAgreement rejects with a toast.
         */
        fun createIntent(context: Context, data: NeedSignServiceResponse, agreement: String = data.rightsOwnerSignAgreement?:""): Intent {
            return Intent(context, SignaturePdfActivity::class.java).putExtra("rights_owner_bean", data).putExtra("agreement",agreement)
        }
    }

    private val viewModel : SignaturePdfActivityViewModel by viewModels()

    /**
     * The cast throws if the extra is absent, so this activity must be started with createIntent.
     */
    private val rightsOwnerBean by lazy { intent.getSerializableExtra("rights_owner_bean") as NeedSignServiceResponse }

    private val agreement by lazy { intent.getStringExtra("agreement") }

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onSignResult(result)
    }

    /**
     * Acts only on RESULT_OK with a non-empty path. Leaving SignatureActivity by its back button
     * sets no result, so nothing is submitted.
     */
    private fun onSignResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val imagePath = result.data?.getStringExtra("imagePath")
            if (!imagePath.isNullOrEmpty()) {
                // also mutates the bean held by this activity, so later reads of rightsOwnerBean
                // see the new signature path.
                viewModel.submitRightsOwnerSign(rightsOwnerBean.also { it.rightsOwnerSign = imagePath }).observe(this){onSignUploaded(it)}
            }
        }
    }

    /**
     * The success value is used as the signed agreement's URL; if it is null, loadAgreement shows
     * the empty-path toast instead of loading.
     */
    private fun onSignUploaded(result : Result<String>){
        if(result.isSuccess){
            ToastUtils.showShort("签字成功")
            findViewById<TextView>(R.id.tvSign).visibility = View.GONE

            loadAgreement(result.getOrNull())
        }else{
            ToastUtils.showShort("签字失败")
        }
    }

    override fun getLayoutId() = R.layout.activity_sinature_pdf

    override fun initViews() {
        findViewById<TextView>(R.id.tvSign).setDebouncedClickListener {
            resultLauncher.launch(SignatureActivity.createIntent(this@SignaturePdfActivity))
        }

        findViewById<ImageView>(R.id.ivPdfBack).setDebouncedClickListener {
           finish()
        }
    }

    /**
     * The sign button is hidden only for a non-empty existing signature; a null or "" signature
     * keeps it visible.
     */
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text ="会员服务协议"
        //判断有数据就隐藏签字按钮
        rightsOwnerBean.rightsOwnerSign?.let {
            if(it.isNotEmpty()){
                findViewById<TextView>(R.id.tvSign).visibility = View.GONE
            }
        }

        loadAgreement(agreement)
    }

    private fun loadAgreement(url : String?){
        // This check returns before showLoading, so a missing URL never leaves a spinner up.
        if(url.isNullOrBlank()){
            ToastUtils.showShort("签字协议路径为空")
            return
        }

        showLoading()
        // Loading waits until the activity is resumed; the stream is opened on the IO dispatcher
        // because URL.openStream does network access, the PDF view is set up and loaded on the
        // main thread, and a stream that cannot be opened ends like a failed load.
        lifecycleScope.launchWhenResumed {
            try {
                // Opens at page 0 with vertical swiping and pages fitted in both dimensions;
                // onError and onLoad each dismiss the loading shown above.
                findViewById<PDFView>(R.id.pdfView).fromStream(withContext(Dispatchers.IO) { URL(url).openStream() }).enableSwipe(true)
                    .swipeHorizontal(false).enableDoubletap(true).defaultPage(0).enableAnnotationRendering(false).password(null).enableAntialiasing(true)
                    .spacing(0).autoSpacing(false).pageFitPolicy(FitPolicy.BOTH)
                    .fitEachPage(false).pageSnap(false).pageFling(false)
                    .nightMode(false).onError {
                        ToastUtils.showShort("签字协议加载出错了")
                        dismissLoading()
                    }
                    .onLoad {
                       dismissLoading()
                    }
                    .load()
            } catch (e: IOException) {
                ToastUtils.showShort("签字协议加载出错了")
                dismissLoading()
            }
        }
    }
}
