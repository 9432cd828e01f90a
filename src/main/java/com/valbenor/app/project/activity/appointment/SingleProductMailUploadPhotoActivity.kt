/*
 * Collects the shipping details for a mail-in sampling task and submits them as a status update.
 * On start it loads the sampling detail and shows the rights owner's address, name and phone. The
 * user can pick another address, choose a visit date and half-day, and take a photo. The photo is
 * compressed, saved and uploaded right away. Submission only passes once the upload has set
 * photoUrl and hasPhoto, an address id is known and all four time fields are filled.
 */
package com.valbenor.app.project.activity.appointment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.address.SelectAddressActivity
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.request.UpdateSamplingStatusRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.app.project.view.ChooseTimeDialog
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import app.ui.setDebouncedClickListener
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import util.ImageUtils
import util.PhotoHelper
import util.loadImage
import java.io.File

class SingleProductMailUploadPhotoActivity : BaseAct() {

    private var photoUri: Uri? = null
    private val viewModel: SingleProductMailUploadPhotoViewModel by lazy {
        ViewModelProvider(this).get(SingleProductMailUploadPhotoViewModel::class.java)
    }
    private var serviceData: MyServiceResponse? = null
    private var rightsOwnerResponse: RightsOwnerResponse? = null
    /**
     * Set to true only when an upload returns a non-empty path, and reset by the delete button;
     * submitRequest refuses to continue while it is false.
     */
    private var hasPhoto: Boolean = false
    private var photoBitmap: Bitmap? = null
    /**
     * Rebuilt on every upload with a millisecond timestamp as the file name, so each capture is
     * written to a new file.
     */
    private var savedPhotoPath: String = ""
    /**
     * Server-side path returned by the upload; it is sent as samplingImage.
     */
    private var photoUrl: String = ""

    /**
     * Raw strings from ChooseTimeDialog, joined into the request timestamps as given, with no
     * padding or parsing.
     */
    private var year: String = ""
    private var month: String = ""
    private var day: String = ""

    /**
     * Only "上午" and "下午" produce start and end times in submitRequest.
     */
    private var time: String = ""

    /**
     * Filled from the sampling detail and replaced by any address picked later; it stays empty
     * until one of those succeeds.
     */
    private var rightsOwnerId: String = ""

    companion object {
        /**
         * Tells the address-picker result apart from the camera result in onActivityResult.
         */
        private const val REQUEST_ADDRESSID_CODE = 999

        /**
         * The service is passed as a Serializable extra under "service_data", the same key
         * initData reads back.
         */
        fun createIntent(context: Context, data: MyServiceResponse): Intent {
            return Intent(context, SingleProductMailUploadPhotoActivity::class.java).apply {
                putExtra("service_data", data)
            }
        }
    }

    override fun initListener() {}

    override fun getLayoutId(): Int = R.layout.activity_single_product_mail_upload_photo

    override fun initViews() {
        // 返回
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }

        // 选择时间
        findViewById<TextView>(R.id.tvTime).setDebouncedClickListener {
            showTimePicker()
        }

        // 选择地址
        findViewById<TextView>(R.id.tvChooseAddress).setDebouncedClickListener {
            // The chosen address comes back in onActivityResult under REQUEST_ADDRESSID_CODE.
            startActivityForResult(
                SelectAddressActivity.createIntent(this, "", 1),
                REQUEST_ADDRESSID_CODE
            )
        }

        // 选择照片
        findViewById<RelativeLayout>(R.id.rlTakePhoto).setDebouncedClickListener {
            // The capture result arrives in onActivityResult with
            // PhotoHelper.getCameraRequestCode().
            PhotoHelper.launch(this@SingleProductMailUploadPhotoActivity, 2)
        }

        // 删除
        findViewById<AppCompatImageView>(R.id.ivDelete).setDebouncedClickListener {
            // Clearing hasPhoto and photoUrl blocks submission until a new photo is uploaded.
            findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivPhoto).visibility = View.GONE
            photoUri = null
            hasPhoto = false
            photoUrl = ""
        }

        // 提交
        findViewById<TextView>(R.id.tvSubmit).setDebouncedClickListener {
            submitRequest()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.tvTitle).text = "寄件信息"

        // The non-null cast requires the activity to be started with this extra, for example
        // through createIntent.
        serviceData = intent?.getSerializableExtra("service_data") as MyServiceResponse
        serviceData?.let {
            loadOrderDetail()
        }

    }

    /**
     * Requests the detail for a single task id, which is 0 when samplingTaskId is missing. Each
     * null address part becomes an empty string before the parts are joined without separators, so
     * province "A", city null, area "C" and addr "D" display as "ACD".
     */
    private fun loadOrderDetail() {
        showLoading()
        viewModel.loadSamplingDetail(
            OrderDetailRequest(arrayListOf(serviceData?.samplingTaskId?.toLong() ?: 0L))
        ).observe(this) { result ->
            dismissLoading()
            if (result.isSuccess) {
                val data = result.getOrNull() as SamplingDetaiResponse
                val rightsOwner = data.rightsOwner1
                rightsOwnerId = rightsOwner?.id.toString()
                val province = rightsOwner?.province ?: "";
                val city = rightsOwner?.city ?: "";
                val area = rightsOwner?.area  ?: "";
                val addr = rightsOwner?.addr  ?: "";
                findViewById<TextView>(R.id.tvAddress).text = province+city+area+addr;
                val name = rightsOwner?.name ?: "";
                findViewById<TextView>(R.id.tvName).text = name;
                val phone = rightsOwner?.phone ?: "";
                findViewById<TextView>(R.id.tvPhone).text = phone;


            } else {
                val error = result.exceptionOrNull()
                ToastUtils.showShort(error?.message)
            }
        }

    }

    /**
     * The dialog callback both updates the label and stores the four parts that submitRequest
     * later checks and formats.
     */
    private fun showTimePicker() {
        ChooseTimeDialog { year, month, day, time ->
            findViewById<TextView>(R.id.tvTime).text = year + " 年" + month + " 月" + day + time
            this.year = year
            this.month = month
            this.day = day
            this.time = time
        }.show(supportFragmentManager, "ChooseTimeDialog")
    }

    /**
     * Checks run in order: service data, uploaded photo, address id, then time. The first one that
     * fails shows a toast and stops submission.
     */
    private fun submitRequest(){
        if (serviceData == null) {
            ToastUtils.showShort("服务数据错误")
            return
        }

        // 验证照片
        if (!hasPhoto) {
            ToastUtils.showShort("请先上传采样照片")
            return
        }

        if (rightsOwnerId.isEmpty()) {
            ToastUtils.showShort("请先重新选择地址")
            return
        }

        // 验证时间选择
        if (year.isEmpty() || month.isEmpty() || day.isEmpty() || time.isEmpty()) {
            ToastUtils.showShort("请选择上门时间")
            return
        }

        val request = UpdateSamplingStatusRequest().apply {
            id = serviceData!!.samplingTaskId.toString()
            // The status and substatus are fixed codes sent with every submission from this
            // screen.
            status = "3"
            substatus = "307"
            // 时间格式化
            when (time) {
                "上午" -> {
                    // A morning slot becomes 09:00:00 to 12:00:00 and an afternoon slot 14:00:00
                    // to 18:00:00 on the chosen day. Any other time value leaves both fields
                    // unset.
                    taskStartTime2 = "$year-${month}-${day} 09:00:00"
                    taskEndTime2 = "$year-${month}-${day} 12:00:00"
                }
                "下午" -> {
                    taskStartTime2 = "$year-${month}-${day} 14:00:00"
                    taskEndTime2 = "$year-${month}-${day} 18:00:00"
                }
            }
            // 地址ID
            appuserRightsownerId2 = rightsOwnerId
            // 采样图片URL
            samplingImage = photoUrl
        }

        // 显示加载中
        showLoading()

        // On success the activity closes; on failure it stays open with its state intact, so the
        // user can submit again.
        viewModel.updateSampling(request).observe(this) { result ->
            dismissLoading()
            if (result.isSuccess) {
                ToastUtils.showShort("提交成功")
                finish()
            } else {
                ToastUtils.showShort(result.exceptionOrNull()?.message)
            }
        }


    }

    /**
     * Writes the compressed bitmap to the app's external pictures directory and rejects an empty
     * file. It then wraps the file as the "file" part of a multipart form and uploads it. If the
     * upload succeeds but returns an empty path, the success toast still shows while hasPhoto
     * stays false.
     */
    private fun uploadPhoto() {

        if (photoBitmap == null) {
            ToastUtils.showShort("请先选择图片")
            return
        }
        showLoading()
        updateLoadingMessage("上传中")
        // 保存图片到文件
        savedPhotoPath = "${getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath}${File.separator}${System.currentTimeMillis()}.jpg"
        val file = File(savedPhotoPath)
        ImageUtils.saveBitmap(photoBitmap, file)

        // A zero-length file means saveBitmap wrote nothing, so there is nothing to upload.
        if (file.length() == 0L) {
            dismissLoading()
            ToastUtils.showShort("图片保存失败")
            return
        }

        val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        val filePart = MultipartBody.Builder()
            .addFormDataPart("file", file.name, requestFile)
            .setType(MultipartBody.FORM)
            .build()

        viewModel.uploadFile(filePart).observe(this) { result ->
            dismissLoading()
            if (result.isSuccess) {
                ToastUtils.showShort("图片上传成功")
                val path = result.getOrNull()
                if (!path.isNullOrEmpty()) {
                    photoUrl = path
                    hasPhoto = true
                }
            } else {
                ToastUtils.showShort(result.exceptionOrNull()?.message)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // The camera branch decodes the captured file, compresses it, shows the preview and starts
        // the upload straight away.
        if (resultCode == RESULT_OK && requestCode == PhotoHelper.getCameraRequestCode()) {
            PhotoHelper.getCapturedUri()?.let { uri ->
                photoUri = uri
                // 压缩图片
                val bitmap = BitmapFactory.decodeFile(UriUtils.uri2File(uri).absolutePath)
                val compressedBitmap = ImageUtils.compressBitmap(bitmap, 2048)

                // Because let is inline, this return leaves onActivityResult itself, so no preview
                // is shown and no upload starts.
                if (compressedBitmap == null) {
                    ToastUtils.showShort("拍摄照片出错，请重试")
                    return
                }

                photoBitmap = compressedBitmap

                // 显示图片预览
                findViewById<AppCompatImageView>(R.id.ivPhoto).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.VISIBLE
                // The preview loads from the original uri, while the upload uses the compressed
                // bitmap.
                findViewById<AppCompatImageView>(R.id.ivPhoto).let { imageView ->
                    imageView.loadImage(uri)
                }

                // 上传照片
                uploadPhoto()
            }

        } else if(resultCode == RESULT_OK && requestCode == REQUEST_ADDRESSID_CODE) {
            // A picked address overrides the id and the fields filled by loadOrderDetail, so the
            // submission uses the last address chosen.
            rightsOwnerResponse = data?.getSerializableExtra("address") as RightsOwnerResponse
            rightsOwnerResponse?.let { rightsOwner ->
                rightsOwnerId = rightsOwner.id.toString()
                val province = rightsOwner.province;
                val city = rightsOwner.city;
                val area = rightsOwner.area;
                val addr = rightsOwner.addr;
                findViewById<TextView>(R.id.tvAddress).text = province+city+area+addr;
                val name = rightsOwner.name;
                findViewById<TextView>(R.id.tvName).text = name;
                val phone = rightsOwner.phone;
                findViewById<TextView>(R.id.tvPhone).text = phone;
            }
        }

    }
}
