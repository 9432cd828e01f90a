/*
 * Runs two ApiRepository requests, a plan check and an order-detail fetch, on the IO dispatcher
 * and exposes each outcome as a LiveData Result.
 */
package com.valbenor.app.project.viewmodel

import com.valbenor.app.project.bean.response.OrderDetailResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers
import java.io.Serializable

class PhysicalExaminationPlanPdfViewModel : BaseViewModel() {
    fun checkPlan(request: Any): LiveData<Result<Serializable>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.checkPlan(request)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure<Serializable>(e))
        }
    }

    /**
     * The liveData block starts once the returned LiveData gains an active observer, and each call
     * to this method builds a new LiveData with its own request.
     */
    fun fetchOrderDetail(any: Any): LiveData<Result<OrderDetailResponse>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.getOrderDetail(any)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

}
