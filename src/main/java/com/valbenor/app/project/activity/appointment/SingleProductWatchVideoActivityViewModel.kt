/*
 * Fetches one product's video details on the IO dispatcher and returns a LiveData that emits a
 * single Result, either success with the ProductVideoResponse or failure with the thrown
 * exception.
 */
package com.valbenor.app.project.activity.appointment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.ProductVideoResponse
import com.valbenor.base.net.BaseViewModel
import java.io.Serializable
import kotlinx.coroutines.Dispatchers

class SingleProductWatchVideoActivityViewModel : BaseViewModel() {

    fun loadVideo(any: Any): LiveData<Result<Serializable>> = liveData(Dispatchers.IO) {
        try {
            // A data value that is not a ProductVideoResponse throws ClassCastException, which the
            // catch below also turns into a failure.
            emit(Result.success(ApiRepository.getProductInfo(any).data as ProductVideoResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
