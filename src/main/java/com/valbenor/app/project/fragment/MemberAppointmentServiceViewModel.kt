/*
 * Wraps three repository requests as LiveData. Each one runs its request on the IO dispatcher once
 * the LiveData is observed and emits a single Result: success with the unwrapped data, or failure
 * with the caught exception. The methods share no state, and each takes its argument straight
 * through to the repository.
 */
package com.valbenor.app.project.fragment

import com.valbenor.app.project.bean.response.OutSideNumResponse
import com.valbenor.app.project.bean.response.MyServiceResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valbenor.base.net.BaseViewModel
import api.ApiRepository
import kotlinx.coroutines.Dispatchers

class MemberAppointmentServiceViewModel : BaseViewModel() {
    /**
     * An exception from the request or from getDataOrThrow is caught here and reaches the observer
     * as a failure Result, so the coroutine does not crash.
     */
    fun loadServiceList(any: Any): LiveData<Result<List<MyServiceResponse>>> = liveData(Dispatchers.IO) {
        try {
            val body = ApiRepository.getMyServices(any)
            emit(Result.success(body.getDataOrThrow()))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun loadOutSideNum(any: Any): LiveData<Result<OutSideNumResponse>> = liveData(Dispatchers.IO) {
        try {
            val body = ApiRepository.getOutsideNum(any)
            emit(Result.success(body.getDataOrThrow()))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun updateSampling(any: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val body = ApiRepository.updateSamplingTask(any)
            emit(Result.success(body.getDataOrThrow()))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
