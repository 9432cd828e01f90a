/*
 * Shows the signed-in user's account details and lets the user replace the avatar. Each time the
 * screen resumes, it asks UserManager to refresh and then fills the avatar, nickname, sex, phone,
 * birthday and certification rows from the cached user info. Tapping the avatar row opens a
 * chooser that launches PhotoHelper. The result comes back through onActivityResult, which decodes
 * it into pickedBitmap and calls uploadAvatar. That method writes a JPEG, uploads it through the
 * view model, sends the returned file id in an update request and then redraws the screen.
 */
package com.valbenor.app.project.activity.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.valbenor.app.project.R
import com.valbenor.app.project.activity.address.SelectAddressActivity
import com.valbenor.app.project.bean.request.UpdateUserInfoRequest
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils

import util.PhotoHelper
import app.integration.SupportChatHelper
import app.integration.UserManager
import util.loadImage
import util.ImageUtils
import com.valbenor.app.project.view.ChooseDialogFragment

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody


import app.ui.setDebouncedClickListener

class UserInfoActivity : BaseAct() {

    /**
     * The view model comes from a ViewModelProvider scoped to this activity, so the same instance
     * survives configuration changes; lazy defers the lookup until first use.
     */
    private val viewModel: UserInfoActivityViewModel by lazy {
        ViewModelProvider(this)[UserInfoActivityViewModel::class.java]
    }

    override fun getLayoutId(): Int = R.layout.activity_user_info

    override fun initListener() {

        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }

        findViewById<RelativeLayout>(R.id.rlHeader).setDebouncedClickListener {
            // The two choices pass 1 and 2 to PhotoHelper.launch; onActivityResult tells the
            // results apart by PhotoHelper's camera and album request codes, not by these
            // arguments.
            ChooseDialogFragment(
                "选择照片",
                { PhotoHelper.launch(this, 1) },
                { PhotoHelper.launch(this, 2) }
            ).show(supportFragmentManager, "ChooseDialogFragment")
        }

        findViewById<RelativeLayout>(R.id.rlNickname).setDebouncedClickListener {
            this.startActivity(
                ModifyNickNameActivity.createIntent(this),
            )
        }

        findViewById<RelativeLayout>(R.id.rlPhone).setDebouncedClickListener {
            // does nothing
        }

        findViewById<RelativeLayout>(R.id.rlBirthday).setDebouncedClickListener {
            // does nothing
        }

        findViewById<RelativeLayout>(R.id.rlCertification).setDebouncedClickListener {
            this.startActivity(
                CertificationActivity.createIntent(this)
            )
        }

        findViewById<RelativeLayout>(R.id.rlAddress).setDebouncedClickListener {
            this.startActivity(
                SelectAddressActivity.createIntent(this, "", 0)
            )
        }

        findViewById<RelativeLayout>(R.id.rlPersonalManagement).setDebouncedClickListener {
            this.startActivity(
                PersonalManagementActivity.createIntent(this, "")
            )
        }

        findViewById<RelativeLayout>(R.id.rlCancelAccount).setDebouncedClickListener {
            MakeSureDialogFragment().apply {
                setDesc("注销账号功能需要联系客服，点击确定联系客服注销账号")
                // Inside apply, plain this is the dialog fragment, so the activity is named
                // explicitly as the context handed to SupportChatHelper.
                setOnConfirm { SupportChatHelper.loginSupportUser(this@UserInfoActivity) }
            }.show(supportFragmentManager, "finishActivity")
        }

    }

    /**
     * Holds the most recently decoded image from onActivityResult until uploadAvatar reads it; it
     * stays null until a pick succeeds.
     */
    private var pickedBitmap: Bitmap? = null
    /**
     * Overwritten on each upload with a new timestamped file path.
     */
    private var imagePath: String = ""

    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "账户信息"
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave both the shown avatar and pickedBitmap unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The camera result carries no data uri, so the uri comes from PhotoHelper; if it is
            // null the let block is skipped and nothing happens. Because let is inline, the return
            // below exits onActivityResult itself.
            PhotoHelper.getCameraRequestCode() -> PhotoHelper.getCapturedUri()?.let { uri ->
                val bitmap = BitmapFactory.decodeFile(UriUtils.uri2File(uri).absolutePath)
                if (bitmap == null) {
                    ToastUtils.showShort("拍摄照片出错，请重试")
                    return
                }
                pickedBitmap = bitmap
                // The chosen image is shown at once, before the upload finishes; a later refresh
                // replaces it with the server's headUrl.
                findViewById<AppCompatImageView>(R.id.ivHeader).let { it.loadImage(uri, true) }
                uploadAvatar()
            }

            PhotoHelper.getAlbumRequestCode() -> {
                LogUtils.d(data?.data)
                // The elvis operator with run and return leaves the method, after a toast, when
                // the album returns no uri.
                val uri = (data?.data ?: run {
                    ToastUtils.showShort("选择照片出错，请重试")
                    return
                })
                val bitmap = BitmapFactory.decodeFile(UriUtils.uri2File(uri).absolutePath)
                if (bitmap == null) {
                    ToastUtils.showShort("选择照片出错，请重试")
                    return
                }
                pickedBitmap = bitmap
                findViewById<AppCompatImageView>(R.id.ivHeader).let { it.loadImage(uri, true) }
                uploadAvatar()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The refresh runs on every resume, so edits made in the nickname or certification screens
        // show up after returning here.
        UserManager.refreshUserInfo(this) {
            val userInfo = UserManager.getUserInfo() ?: return@refreshUserInfo
            findViewById<AppCompatImageView>(R.id.ivHeader).let {
                it.loadImage(userInfo.headUrl ?: "", true)
            }
            findViewById<TextView>(R.id.tvNickname).text = userInfo.nickname
            // Only codes 1 and 2 get a label; any other value, including null, shows an empty
            // field.
            findViewById<TextView>(R.id.tvSex).text = when (userInfo.sex) {
                1 -> "男"
                2 -> "女"
                else -> ""
            }
            findViewById<TextView>(R.id.tvPhone).text = userInfo.phone
            findViewById<TextView>(R.id.tvBirthday).text = userInfo.birthday ?: ""
            // isReal is compared as the string "0". Any other value, including null, counts as
            // certified: the label changes, the arrow is hidden and the row stops responding to
            // taps.
            findViewById<TextView>(R.id.tvCertification).text =
                if (userInfo.isReal == "0") "开始认证" else "已实名"
            findViewById<ImageView>(R.id.ivCertificationArrow).isVisible = userInfo.isReal == "0"
            findViewById<RelativeLayout>(R.id.rlRealName).isVisible =
                !userInfo.realName.isNullOrEmpty()
            findViewById<TextView>(R.id.tvRealName).text = userInfo.realName ?: ""
            findViewById<RelativeLayout>(R.id.rlCertification).isClickable = userInfo.isReal == "0"
        }
    }

    private fun uploadAvatar() {
        // Guards calls made before any image has been decoded; the loading dialog is not shown on
        // this path.
        if (pickedBitmap == null) {
            ToastUtils.showShort("请先选择图片")
            return
        }
        showLoading()
        updateLoadingMessage("上传中")
        // For example, with a pictures directory of /x/Pictures and a clock value of 123456, the
        // file becomes /x/Pictures/123456.jpg.
        imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
        val file = File(imagePath)

        ImageUtils.saveBitmap(pickedBitmap, file)

        // A zero length means saveBitmap wrote nothing, so the upload stops here. The loading
        // dialog shown above is dismissed on this path too.
        if (file.length() == 0L) {
            dismissLoading()
            ToastUtils.showShort("图片保存失败")
            return
        }

        // Builds a single form part named file, using the saved file's own name.
        val body = MultipartBody.Builder()
            .addFormDataPart(
                "file",
                file.name,
                file.asRequestBody("multipart/form-data".toMediaType())
            )
            .setType(MultipartBody.FORM)
            .build()

        // The observer is tied to this activity's lifecycle, and the loading dialog is dismissed
        // before either outcome is handled.
        viewModel.uploadFile(body).observe(this) { result ->
            dismissLoading()
            result.onSuccess {
                ToastUtils.showShort("图片上传成功")
                val fileId = it
                // A null or empty id still shows the success toast, but the profile update is
                // skipped.
                if (!fileId.isNullOrEmpty()) {
                    // The request carries an empty string first and the uploaded file id second.
                    UpdateUserInfoRequest(
                        "",
                        fileId
                    ).run { viewModel.updateUserInfo(this) }.observe(this) {
                        it.onSuccess {
                            // After the update succeeds, the user info is refreshed and onResume
                            // is called directly to fill the screen again, which requests one more
                            // refresh.
                            UserManager.refreshUserInfo(this) { onResume() }
                        }.onFailure {
                            ToastUtils.showShort(it.message)
                        }
                    }
                }
            }.onFailure {
                ToastUtils.showShort(it.message)
            }
        }
    }

    companion object {
        /**
         * Builds an explicit intent with no extras, because the screen loads everything it shows
         * from UserManager.
         */
        fun newIntent(context: Context): Intent = Intent(context, UserInfoActivity::class.java)
    }

}
