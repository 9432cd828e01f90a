/*
 * Wraps the store sampling requests for schedules, saving and updating in LiveData builders on the
 * IO dispatcher, each emitting one Result once observed. Any exception from the request or from
 * casting its payload is emitted as a failure instead of reaching the observer as a throw.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.EmployeeScheduleResponse
import com.valbenor.app.project.bean.response.UpdateSamplingResponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class StoreSamplingFragmentViewModel : BaseViewModel() {

    fun fetchEmployeeSchedules(any: Any): LiveData<Result<MutableList<EmployeeScheduleResponse>?>> = liveData(Dispatchers.IO) {
        try {
            val schedules = ApiRepository.getEmployeeSchedules(any)
            // The cast checks only that the payload is a list, not its element type, so a wrong
            // element type shows up later where an element is read.
            emit(Result.success(schedules.data as MutableList<EmployeeScheduleResponse>))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun saveStoreSampling(any : Any): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val post = ApiRepository.saveSamplingTask(any)
            emit(Result.success(post.data as String))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun updateStoreSampling(any : Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val post = ApiRepository.updateSamplingTask(any)
            emit(Result.success(post.data as UpdateSamplingResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }


}
