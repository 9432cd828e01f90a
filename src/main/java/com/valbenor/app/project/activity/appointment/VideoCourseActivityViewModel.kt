/*
 * Fetches the video course list on the IO dispatcher as a LiveData that emits one Result; any
 * exception, including data that is not a List, becomes Result.failure.
 */
package com.valbenor.app.project.activity.appointment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class VideoCourseActivityViewModel : BaseViewModel() {

    fun fetchVideoList(any: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            emit(Result.success(ApiRepository.getProductVideoList(any).data as List<*>))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

}
