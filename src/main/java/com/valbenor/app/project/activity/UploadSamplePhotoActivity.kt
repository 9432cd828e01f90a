/*
 * Lets the user pick a photo through PhotoHelper and shows it on screen. The upload button
 * launches PhotoHelper, and its result comes back through onActivityResult. For album picks, that
 * method turns the returned Uri into a file, decodes it to a bitmap and sets it on photoImage. A
 * missing Uri or a failed decode shows a retry toast and leaves the previous image in place.
 */
package com.valbenor.app.project.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import app.ui.setDebouncedClickListener
import util.PhotoHelper

class UploadSamplePhotoActivity : BaseAct() {

    companion object Launcher {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_sample_photo
    }

    override fun initViews() {
        //退出
        findViewById<ImageView>(R.id.backButton).setDebouncedClickListener {
            finish()
        }

        //上传照片
        findViewById<ImageView>(R.id.uploadButton).setDebouncedClickListener {
            // The picker's result arrives in onActivityResult, which compares requestCode with
            // PhotoHelper's camera and album request codes.
            PhotoHelper.launch(this@UploadSamplePhotoActivity, 1)
        }
    }

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        //标题
        findViewById<TextView>(R.id.titleText).text = "上传照片"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled pick, are ignored without any message.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoHelper.getCameraRequestCode()) {
                PhotoHelper.getCapturedUri()
            } else if (requestCode == PhotoHelper.getAlbumRequestCode()) {
                //选择一张图片，回调到onActivityResult
                LogUtils.d(data?.data)
                // A null Uri is caught here, before uri2File is called.
                if (data?.data == null) {
                    ToastUtils.showShort("选择照片出错，请重试")
                    return
                }
                val file = UriUtils.uri2File(data?.data)
                // decodeFile returns null for files it cannot decode. The elvis then returns the
                // toast's result, so photoImage keeps its earlier image.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return ToastUtils.showShort("选择照片出错，请重试")
                findViewById<ImageView>(R.id.photoImage).setImageBitmap(bitmap)
            }
        }
    }
}
