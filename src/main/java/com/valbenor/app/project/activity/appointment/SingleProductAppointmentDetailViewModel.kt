/*
 * Fetches sampling detail on the IO dispatcher and emits it as a LiveData Result: the response
 * data on success, or the caught exception as a failure.
 */
package com.valbenor.app.project.activity.appointment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class SingleProductAppointmentDetailViewModel : BaseViewModel() {
    fun fetchDetail(any: Any): LiveData<Result<Any>> =
        liveData(Dispatchers.IO) {
            try {
                emit(Result.success(ApiRepository.getSamplingDetail(any).data))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
}
