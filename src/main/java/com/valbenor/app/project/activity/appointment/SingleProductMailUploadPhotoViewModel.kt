/*
 * Wraps three repository calls (sampling detail, sampling update and file upload) as LiveData that
 * run on the IO dispatcher. Each emits one Result: success holds the response data cast to the
 * expected type, and failure holds the caught exception.
 */
package com.valbenor.app.project.activity.appointment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.app.project.bean.response.UpdateSamplingResponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers
import okhttp3.MultipartBody

class SingleProductMailUploadPhotoViewModel : BaseViewModel() {

    /**
     * The block runs once the LiveData gets an active observer. A cast of data to the wrong type
     * throws inside the try, so it is emitted as a failure too.
     */
    fun loadSamplingDetail(any: Any): LiveData<Result<Any>> = liveData(
        Dispatchers.IO
    ) {
        try {
            val response = ApiRepository.getSamplingDetail(any)
            emit(Result.success(response.data as SamplingDetaiResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun updateSampling(any: Any): LiveData<Result<Any>> = liveData(
        Dispatchers.IO
    ) {
        try {
            val response = ApiRepository.updateSamplingTask(any)
            emit(Result.success(response.data as UpdateSamplingResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    /**
     * The emitted string is the response data as the server returns it.
     */
    fun uploadFile(file: MultipartBody): LiveData<Result<String>> = liveData(
        Dispatchers.IO
    ) {
        try {
            val response = ApiRepository.uploadFile(file)
            emit(Result.success(response.data as String))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
