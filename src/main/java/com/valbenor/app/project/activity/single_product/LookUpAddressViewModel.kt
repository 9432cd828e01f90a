/*
 * Loads sampling detail off the main thread and delivers it as a single Result through LiveData.
 */
package com.valbenor.app.project.activity.single_product

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class LookUpAddressViewModel : BaseViewModel() {

    /**
     * 获取查看地址
     */
    fun fetchAddress(request: Any): LiveData<Result<Any>> =
        liveData(Dispatchers.IO) {
            // Any Exception, including a failed cast of response.data, becomes Result.failure, not
            // a crash.
            try {
                val response = ApiRepository.getSamplingDetail(request)
                emit(Result.success(response.data as SamplingDetaiResponse))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
}
