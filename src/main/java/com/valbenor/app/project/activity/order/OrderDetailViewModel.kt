/*
 * Exposes order-detail lookup and order cancellation as LiveData: each call builds a new LiveData
 * whose block runs the ApiRepository request on the IO dispatcher once observed, then emits one
 * Result holding either the response data cast to the expected type or the caught exception.
 */
package com.valbenor.app.project.activity.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.OrderDetailResponse
import com.valbenor.base.net.BaseViewModel
import java.io.Serializable
import kotlinx.coroutines.Dispatchers

class OrderDetailViewModel : BaseViewModel() {

    // 查询订单详情
    fun loadOrderDetail(any: Any): LiveData<Result<Serializable>> = liveData(Dispatchers.IO) {
        try {
            val res = ApiRepository.getOrderDetail(any)
            // A failed cast, including null data, throws inside the try, so it is emitted as a
            // failure instead of crashing.
            emit(Result.success(res.data as OrderDetailResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    // 取消订单
    fun cancelOrder(request: Any): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val res = ApiRepository.cancelOrder(request)
            emit(Result.success(res.data as String))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

}
