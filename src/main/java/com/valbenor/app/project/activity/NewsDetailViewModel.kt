/*
 * Fetches one news item on the IO dispatcher and emits a single Result when observed. Success
 * carries response.data. Any Exception from the repository call is caught and emitted as a failure
 * rather than thrown.
 */
package com.valbenor.app.project.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.InformationInfoRequest
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class NewsDetailViewModel : BaseViewModel() {

    fun fetchInformation(any: InformationInfoRequest): LiveData<Result<Any?>> = liveData(
        Dispatchers.IO
    ) {
        try {
            val response = ApiRepository.getInformationInfo(any)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

}
