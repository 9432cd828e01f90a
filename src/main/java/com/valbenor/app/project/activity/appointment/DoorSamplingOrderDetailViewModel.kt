/*
 * Runs the sampling detail request on the IO dispatcher and emits a single Result. On success it
 * holds the data field of the repository response; on failure it holds the caught exception, so
 * errors never escape the LiveData block.
 */
package com.valbenor.app.project.activity.appointment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class DoorSamplingOrderDetailViewModel : BaseViewModel() {
    fun fetchDetail(any: Any): LiveData<Result<Any>> {
        return liveData(Dispatchers.IO) {
            try {
                val baseResult = ApiRepository.getSamplingDetail(any)
                val response = baseResult.data
                emit(Result.success(response))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
    }

}
