/*
 * Fetches the points list and the per-month chart data through ApiRepository on the IO dispatcher.
 * Each call returns a fresh LiveData that emits one Result, either success with the cast response
 * data or failure with the caught exception.
 */
package com.valbenor.app.project.activity.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.ChartResponseItem
import com.valbenor.app.project.bean.response.IntegralsListReponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class MyPointsActivityViewModel : BaseViewModel() {

    fun fetchPoints(request: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val result = ApiRepository.getUserIntegrals(request)
            // If result.data is of another type, the cast throws inside the try block, so the
            // observer receives it as a failure.
            emit(Result.success(result.data as IntegralsListReponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun fetchChart(): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val result = ApiRepository.getCustomIntegralLastSixMonths()
            emit(Result.success(result.data as List<ChartResponseItem>))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
