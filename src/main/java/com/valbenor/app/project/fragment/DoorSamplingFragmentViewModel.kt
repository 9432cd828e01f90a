/*
 * Wraps four ApiRepository calls, each in a LiveData builder that runs on Dispatchers.IO once
 * observed and emits a single Result: success with the response's data, or failure carrying any
 * Exception thrown.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.liveData
import com.valbenor.app.project.bean.response.EmployeeScheduleResponse
import com.valbenor.base.net.BaseViewModel
import api.ApiRepository
import kotlinx.coroutines.Dispatchers

class DoorSamplingFragmentViewModel : BaseViewModel() {

    fun saveSampling(
        parameters: Any
    ) = liveData(Dispatchers.IO) {
        // Catching the Exception turns request or parsing errors into a Result.failure value for
        // the observer instead of an uncaught error.
        try {
            val response = ApiRepository.saveSamplingTask(parameters).data
            emit(Result.success(response))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun queryServiceRange(
        parameters: Any
    ) = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.getServiceRange(parameters).data
            emit(Result.success(response))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun updateSampling(
        parameters: Any
    ) = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.updateSamplingTask(parameters).data
            emit(Result.success(response))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun queryEmployeeSchedule(parameters: Any) = liveData(Dispatchers.IO) {
        try {
            // The cast checks only that data is a non-null list, not its element type, so a null
            // or non-list value throws here and is emitted as failure.
            val data = ApiRepository.getEmployeeSchedules(parameters).data as MutableList<EmployeeScheduleResponse>
            emit(Result.success(data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
