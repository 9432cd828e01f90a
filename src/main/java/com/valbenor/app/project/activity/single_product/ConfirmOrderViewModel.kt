/*
 * Exposes two order requests to the screen layer. Each wraps an ApiRepository call in a liveData
 * coroutine on the IO dispatcher and emits one Result: the response data, or the caught exception.
 */
package com.valbenor.app.project.activity.single_product

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.CalcOrderPriceRequest
import com.valbenor.base.net.BaseViewModel
import java.io.Serializable
import kotlinx.coroutines.Dispatchers

class ConfirmOrderViewModel : BaseViewModel() {

    /**
     * The block runs only once the returned LiveData gains an active observer, so the caller must
     * observe it.
     */
    fun calcOrderPrice(request: CalcOrderPriceRequest): LiveData<Result<Serializable>> =
        liveData(Dispatchers.IO) {
            try {
                val res = ApiRepository.calcOrderPrice(request)
                emit(Result.success(res.data))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }

    /**
     * Takes the same request type as the price calculation.
     */
    fun submitOrder(request: CalcOrderPriceRequest): LiveData<Result<Serializable>> =
        liveData(Dispatchers.IO) {
            try {
                val res = ApiRepository.submitOrder(request)
                emit(Result.success(res.data))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }


}
