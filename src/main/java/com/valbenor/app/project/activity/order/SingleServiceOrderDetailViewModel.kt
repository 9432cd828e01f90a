/*
 * Exposes two network calls as LiveData. Each builder runs its block on Dispatchers.IO once an
 * observer becomes active, wraps the response's data in a Result or the caught exception as a
 * failure, and emits that one value.
 */
package com.valbenor.app.project.activity.order

import androidx.lifecycle.liveData
import api.ApiRepository
import common.ApiResponse
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class SingleServiceOrderDetailViewModel : BaseViewModel() {

    //取消采样订单
    fun cancelTaskOrder(request: Any)= liveData(Dispatchers.IO) {
        val result = try {
            // The generic part of this cast is unchecked; a return value that is not an
            // ApiResponse throws ClassCastException, which the catch turns into a failure.
            val res = ApiRepository.cancelTaskOrder(request) as ApiResponse<String>
            Result.success(res.data)
        } catch (e: Exception) {
            Result.failure<String>(e)
        }
        emit(result)
    }

    //获取采样提交之后详情
    fun loadSamplingDetail(any: Any)= liveData(Dispatchers.IO) {
        val result = try {
            val res = ApiRepository.getSamplingDetail(any) as ApiResponse<SamplingDetaiResponse>
            Result.success(res.data)
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(result)
    }
}
