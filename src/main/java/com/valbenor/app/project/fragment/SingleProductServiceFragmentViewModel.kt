/*
 * Wraps three repository calls in LiveData builders that run the request on the IO dispatcher once
 * observed and emit one Result. Each call of a method builds a new LiveData, so each call sends a
 * new request.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.UpdateSamplingResponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class SingleProductServiceFragmentViewModel : BaseViewModel() {

    fun cancelTaskOrder(request : Any): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val post = ApiRepository.cancelTaskOrder(request)
            // A payload that is not a String throws inside the try and is emitted as a failure
            // rather than crashing.
            emit(Result.success(post.data as String))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun fetchSingleProductList(any : Any) : LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val post = ApiRepository.getMyServices(any)
            // Only the List type is checked here, so the elements stay untyped.
            emit(Result.success(post.data as List<*>))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun updateSampling(any: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val post = ApiRepository.updateSamplingTask(any)
            emit(Result.success(post.data as UpdateSamplingResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

}
