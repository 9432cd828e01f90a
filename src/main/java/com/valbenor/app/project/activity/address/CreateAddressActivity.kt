/*
 * Creates a new address record or edits an existing one, depending on whether the launching intent
 * carries an "address_data" extra. The location values (province, city, area, coordinates, adCode)
 * live in private vars and are filled from one of four sources: the edited record in initData, the
 * map screen's result in onActivityResult, the AddressPicker callback, or the OCR recognition of
 * pasted text. Saving reads the visible fields, checks them in a fixed order, builds an
 * InsertRightsOwnerRequest from them plus the stored location vars, and hands it to the view
 * model's create or update call. That call's LiveData result closes the screen on success. Text
 * watchers on three fields dim the save button while any required field is blank.
 */
package com.valbenor.app.project.activity.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import integration.AddressPicker
import integration.OcrService
import integration.PhoneValidator
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.SuggestionAddressBean
import com.valbenor.app.project.bean.request.BaiduAddressOcrRequest
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import org.json.JSONException
import org.json.JSONObject
import app.ui.addAfterTextChangedListener
import app.ui.setDebouncedClickListener

class CreateAddressActivity : BaseAct() {

    /**
     * Set only in initData; true when a record was passed in, and it decides both the update path
     * on save and whether id is sent.
     */
    private var editMode = false
    /**
     * Save sends these location vars, not the area field's text, which only serves to check that
     * an area is present.
     */
    private var province: String = ""
    private var city: String = ""
    private var area: String = ""
    private var addr: String = ""
    private var latitude: String = ""
    private var longitude: String = ""
    /**
     * The record id as text, filled only in edit mode.
     */
    private var id: String = ""
    private var adCode: String = ""

    /**
     * Obtained through ViewModelProvider on first use, so the same view model instance is reused
     * across configuration changes of this activity.
     */
    private val viewModel: CreateAddressActivityViewModel by lazy {
        ViewModelProvider(this)[CreateAddressActivityViewModel::class.java]
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.addressClose).setDebouncedClickListener {
            finish()
        }

        // Opens the map screen with request code 998; its answer arrives in onActivityResult,
        // which matches on that same code.
        findViewById<EditText>(R.id.etProvince).setDebouncedClickListener {
            startActivityForResult(MapActivity.createIntent(this), 998)
        }

        findViewById<LinearLayout>(R.id.addressLlArea).setDebouncedClickListener {
            // The picker callback overwrites all seven location vars, turning each null part into
            // an empty string.
            AddressPicker.pick(this) {
                province = it.province ?: ""
                city = it.city ?: ""
                area = it.area ?: ""
                addr = it.addr ?: ""
                latitude = it.latitude ?: ""
                longitude = it.longitude ?: ""
                adCode = it.adCode ?: ""
                // The area field shows the joined names only when all three parts are present;
                // otherwise it is emptied and the failure is told in a toast, so the save check
                // asks for the area again.
                findViewById<EditText>(R.id.etProvince).setText(
                    if (province.isNotEmpty() && city.isNotEmpty() && area.isNotEmpty()) {
                        "$province$city$area"
                    } else {
                        ToastUtils.showShort("定位失败")
                        ""
                    }

                )
                // The detail field is replaced by the picker's addr even when that is empty.
                findViewById<EditText>(R.id.etDetailAddress).setText(addr)
            }
        }

        findViewById<TextView>(R.id.addressSave).setDebouncedClickListener {
            // All four values are trimmed, and detail, name and phone also lose every inner space,
            // so " 138 0000 1111 " becomes "13800001111" before the phone check.
            val addressArea = findViewById<EditText>(R.id.etProvince).text.toString().trim()
            val addressDetail = findViewById<EditText>(R.id.etDetailAddress).text.toString().trim()
                .replace(" ", "")
            val addressName = findViewById<EditText>(R.id.etName).text.toString()
                .trim().replace(" ", "")
            val addressPhone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
                .replace(" ", "")

            // Checks run in order, and the first failure shows its toast and returns, so at most
            // one message appears per tap.
            if (addressArea.isEmpty()) {
                ToastUtils.showShort("请先识别当前的省市区")
                return@setDebouncedClickListener
            }

            if (addressDetail.isEmpty()) {
                ToastUtils.showShort("请先填写详细地址")
                return@setDebouncedClickListener
            }

            if (addressName.isEmpty()) {
                ToastUtils.showShort("请先填写姓名")
                return@setDebouncedClickListener
            }

            if (addressPhone.isEmpty()) {
                ToastUtils.showShort("请先填写手机号码")
                return@setDebouncedClickListener
            }

            // Format rules are left to PhoneValidator and only run once the phone is known to be
            // non-empty.
            if (!PhoneValidator.isValidPhone(addressPhone)) {
                ToastUtils.showShort("手机号码不合法")
                return@setDebouncedClickListener
            }

            // Inside apply, the request's own province, city and area would shadow the activity's
            // vars, so the qualified this@CreateAddressActivity reads the stored location; detail,
            // name and phone come from the edited text instead.
            val request = InsertRightsOwnerRequest().apply {
                type = "2"
                name = addressName
                province = this@CreateAddressActivity.province
                city = this@CreateAddressActivity.city
                area = this@CreateAddressActivity.area
                lat = latitude
                lng = longitude
                this.adCode = this@CreateAddressActivity.adCode
                this.addr = addressDetail
                phone = addressPhone
            }

            // In edit mode the stored id is added and the update call is used; otherwise the
            // request goes out without an id.
            if (editMode) {
                request.id = id
                updateAddress(request)
            } else {
                insertAddress(request)
            }
        }

        findViewById<TextView>(R.id.addressBaiduSb).setDebouncedClickListener {
            // Spaces are stripped from the pasted text before it is sent for recognition.
            val rawAddress = findViewById<EditText>(R.id.etOcrAddress).text.trim()
                .toString().replace(" ", "")
            if (rawAddress.isEmpty()) {
                ToastUtils.showShort("请先输入要识别的地址")
                return@setDebouncedClickListener
            }

            // The try only covers setting up the call; the JSON parsing runs later inside the
            // callback, which catches a missing key or an answer that is no JSON itself.
            try {
                showLoading()
                // Two asynchronous calls are chained: the token is fetched first and then passed
                // to recognize. Loading is dismissed only inside the recognize callback.
                OcrService.fetchAccessToken { token ->
                    LogUtils.d(token)
                    val json = GsonUtils.toJson(
                        BaiduAddressOcrRequest(
                            rawAddress,
                            100
                        )
                    )
                    OcrService.recognize(json, token) {
                        LogUtils.d(it)
                        // The views are touched inside runOnUiThread, so the callback is not
                        // assumed to arrive on the main thread.
                        runOnUiThread {
                            dismissLoading()
                            try {
                                // An empty answer is treated as a failed recognition.
                                if (it.isNotEmpty()) {
                                    ToastUtils.showShort("识别成功")
                                    // getString throws JSONException for any missing key, so
                                    // fields set before the failing key keep their new values
                                    // while the rest stay as they were.
                                    val json = JSONObject(it)
                                    findViewById<EditText>(R.id.etProvince)
                                        .setText(
                                            json.getString("province")
                                                    + json.getString("city")
                                                    + json.getString("county")
                                        )
                                    province = json.getString("province") ?: ""
                                    city = json.getString("city") ?: ""
                                    // The county part of the answer is stored as area.
                                    area = json.getString("county") ?: ""
                                    findViewById<EditText>(R.id.etDetailAddress).setText(json.getString("detail"))
                                    findViewById<EditText>(R.id.etName)
                                        .setText(json.getString("person"))
                                    findViewById<EditText>(R.id.etPhone).setText(
                                        json.getString(
                                            "phonenum"
                                        )
                                    )
                                    // Only adCode is taken from the answer; latitude and longitude
                                    // keep whatever an earlier pick or the edited record left.
                                    adCode = json.getString("county_code")
                                } else {
                                    ToastUtils.showShort("识别失败")
                                }
                            } catch (e: JSONException) {
                                ToastUtils.showShort("地址识别出错了,请检查输入的地址格式")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                ToastUtils.showShort("地址识别出错了,请检查输入的地址格式")
            }
        }

        val addressDetail = findViewById<EditText>(R.id.etDetailAddress)
        // Each watcher recomputes the save button's alpha: 0.5 while any of the four fields is
        // blank, 1.0 otherwise. The field that changed is checked untrimmed and the others
        // trimmed; the alpha is only a hint, since the save click runs its own checks.
        addressDetail.addAfterTextChangedListener {
            val addressArea = findViewById<EditText>(R.id.etProvince).text
            val addressDetail = it
            val addressName = findViewById<EditText>(R.id.etName).text
            val addressPhone = findViewById<EditText>(R.id.etPhone).text
            if (addressArea.trim().isEmpty() || addressDetail.isEmpty() || addressName.trim().isEmpty() || addressPhone.trim().isEmpty()) {
                findViewById<TextView>(R.id.addressSave).alpha = 0.5f
            } else {
                findViewById<TextView>(R.id.addressSave).alpha = 1.0f
            }
        }

        val addressName = findViewById<EditText>(R.id.etName)
        addressName.addAfterTextChangedListener {
            val addressArea = findViewById<EditText>(R.id.etProvince).text
            val addressDetail = findViewById<EditText>(R.id.etDetailAddress).text
            val addressName = it
            val addressPhone = findViewById<EditText>(R.id.etPhone).text
            if (addressArea.trim().isEmpty() || addressDetail.trim().isEmpty() || addressName.isEmpty() || addressPhone.trim().isEmpty()) {
                findViewById<TextView>(R.id.addressSave).alpha = 0.5f
            } else {
                findViewById<TextView>(R.id.addressSave).alpha = 1.0f
            }
        }

        val addressPhone = findViewById<EditText>(R.id.etPhone)
        addressPhone.addAfterTextChangedListener {
            val addressArea = findViewById<EditText>(R.id.etProvince).text
            val addressDetail = findViewById<EditText>(R.id.etDetailAddress).text
            val addressName = findViewById<EditText>(R.id.etName).text
            val addressPhone = it
            if (addressArea.trim().isEmpty() || addressDetail.trim().isEmpty() || addressName.trim()
                    .isEmpty() || addressPhone.isEmpty()
            ) {
                findViewById<TextView>(R.id.addressSave).alpha = 0.5f
            } else {
                findViewById<TextView>(R.id.addressSave).alpha = 1.0f
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.commonTitle).text = "新建地址"

        // The presence of the extra alone selects edit mode, and the value is then cast to
        // RightsOwnerResponse.
        val addressData = intent?.getSerializableExtra("address_data")
        if (addressData == null) {
            editMode = false
        } else {
            editMode = true
            addressData as RightsOwnerResponse
            // The id is turned into text because the request's id is sent as a String.
            id = addressData.id.toString()
            // The record's coordinates and adCode are kept, so saving without picking a new
            // location sends them back unchanged.
            province = addressData.province ?: ""
            city = addressData.city ?: ""
            area = addressData.area ?: ""
            latitude = addressData.lat ?: ""
            longitude = addressData.lng ?: ""
            adCode = addressData.adCode
            findViewById<EditText>(R.id.etProvince).setText("${addressData.province}${addressData.city}${addressData.area}")
            findViewById<EditText>(R.id.etDetailAddress).setText(addressData.addr)
            findViewById<EditText>(R.id.etName).setText(addressData.name)
            findViewById<EditText>(R.id.etPhone).setText(addressData.phone)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_address
    }

    override fun initListener() {
    }

    /**
     * Shows loading and observes the LiveData returned for this request, with the activity as
     * lifecycle owner.
     */
    private fun insertAddress(request: InsertRightsOwnerRequest) {
        showLoading()
        viewModel.createAddress(request).observe(this) {
            onInsertResult(it)
        }
    }

    private fun updateAddress(request: InsertRightsOwnerRequest) {
        showLoading()
        viewModel.updateAddress(request).observe(this) {
            onUpdateResult(it)
        }
    }

    /**
     * On success a toast is shown and the screen finishes; on failure the exception's message is
     * shown and the screen stays open for another try.
     */
    private fun onInsertResult(result: Result<String>) {
        dismissLoading()
        if (result.isSuccess) {
            ToastUtils.showShort("修改成功")
            finish()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun onUpdateResult(result: Result<String>) {
        dismissLoading()
        if (result.isSuccess) {
            ToastUtils.showShort("修改成功")
            finish()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Only the map screen's answer (code 998) with RESULT_OK is handled, and a null intent is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 998 && resultCode == RESULT_OK) {
            if (data == null) {
                return
            }
            // The "addressItem" extra is cast to SuggestionAddressBean, and every null part
            // becomes an empty string.
            val addressItem = data.getSerializableExtra("addressItem") as SuggestionAddressBean
            latitude = addressItem.latitude ?: ""
            longitude = addressItem.longitude ?: ""
            province = addressItem.province ?: ""
            city = addressItem.city ?: ""
            area = addressItem.area ?: ""
            addr = addressItem.addr ?: ""
            adCode = addressItem.adCode ?: ""
            // Unlike the picker callback, this path sets the area text even when some parts are
            // empty.
            findViewById<EditText>(R.id.etProvince)
                .setText("$province$city$area")
            findViewById<EditText>(R.id.etDetailAddress).setText(addressItem.addr)
        }
    }

    companion object {
        /**
         * Pass null to create a new address or an existing record to edit it; the record travels
         * as a Serializable extra under "address_data".
         */
        fun createIntent(context: Context, data: RightsOwnerResponse?): Intent {
            return Intent(context, CreateAddressActivity::class.java)
                .putExtra("address_data", data)
        }
    }

}
