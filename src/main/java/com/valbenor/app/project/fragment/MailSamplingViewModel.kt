/*
 * Wraps the two sampling API calls in LiveData blocks that run on the IO dispatcher and each emit
 * a single Result.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.UpdateSamplingResponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class MailSamplingViewModel : BaseViewModel() {

    fun saveSampling(
        any: Any
    ): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        // Any exception from the repository call becomes Result.failure, so the fragment receives
        // it as a value instead of it propagating.
        val result = try {
            val response = ApiRepository.saveSamplingTask(any)
            Result.success(response.data)
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(result)
    }

    fun updateSamplingStatus(
        any: Any
    ): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        val result = try {
            val response = ApiRepository.updateSamplingTask(any)
            // A failed cast throws inside the try and is emitted as a failure as well.
            Result.success(response.data as UpdateSamplingResponse)
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(result)
    }
}
