/*
 * Wraps three ApiRepository calls, each as a LiveData built on the IO dispatcher that emits one
 * Result: success with the response data, or failure with any Exception thrown by the request or
 * by the cast of its data. Every call returns a new LiveData, so each caller starts its own
 * request.
 */
package com.valbenor.app.project.activity.member

import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.CalcOrderPriceRequest
import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers
import java.io.Serializable

class FamilyMemberViewModel : BaseViewModel() {

    fun calcOrderPrice(request: CalcOrderPriceRequest): LiveData<Result<CalcorderPriceResponse>> = liveData(
        Dispatchers.IO
    ) {
        try {
            // A null or differently typed data field makes this cast throw, which lands in the
            // catch below and is emitted as a failure.
            emit(Result.success(ApiRepository.calcOrderPrice(request).data as CalcorderPriceResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun loadOnSaleProducts(): LiveData<Result<List<HomeSingleProducResponse>>> = liveData(
        Dispatchers.IO
    ) {
        try {
            emit(Result.success(ApiRepository.getOnSaleProducts().data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun saveProductLog(request: Any): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            emit(Result.success(ApiRepository.saveProductLog(request).data as String))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
