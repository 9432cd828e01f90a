/*
 * Fetches orders needing a signature on the IO dispatcher as LiveData, wrapping the response data
 * in Result.success or any thrown exception in Result.failure.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class SignatureRecordViewModel : BaseViewModel() {
    fun getRecords(): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            emit(Result.success(ApiRepository.getNeedSignOrders().data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
