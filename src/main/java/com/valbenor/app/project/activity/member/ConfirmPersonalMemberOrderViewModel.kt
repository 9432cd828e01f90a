/*
 * Sends the order request off the main thread and hands its outcome to the activity as a Result
 * inside LiveData.
 */
package com.valbenor.app.project.activity.member

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.CalcOrderPriceRequest
import com.valbenor.base.net.BaseViewModel
import java.io.Serializable
import kotlinx.coroutines.Dispatchers

class ConfirmPersonalMemberOrderViewModel : BaseViewModel() {
    /**
     * Runs on Dispatchers.IO. A successful call emits the response's data, and any Exception
     * thrown is emitted as a failure for the observer to show.
     */
    fun submitOrder(request: CalcOrderPriceRequest): LiveData<Result<Serializable>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.submitOrder(request)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
