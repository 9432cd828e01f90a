/*
 * Runs the close and create order requests on the IO dispatcher, each emitting one Result through
 * LiveData once observed.
 */
package com.valbenor.app.project.activity.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class OrderPayActivityViewModel : BaseViewModel() {
    /**
     * Repository exceptions become Result.failure instead of propagating to the observer.
     */
    fun closeAlert(any: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val result = ApiRepository.closeAlert(any).data
            emit(Result.success(result))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun createOrder(any: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val result = ApiRepository.createOrder(any).data
            emit(Result.success(result))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
