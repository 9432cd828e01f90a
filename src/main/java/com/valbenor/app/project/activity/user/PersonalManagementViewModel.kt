/*
 * Exposes two rights-owner repository calls as LiveData. Each liveData builder runs on the IO
 * dispatcher once it is observed, calls ApiRepository and emits a single Result: success holding
 * the response data cast to the expected type, or failure holding any exception thrown, including
 * a failed cast.
 */
package com.valbenor.app.project.activity.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.DeleterightsownerRequest
import com.valbenor.app.project.bean.request.RightsOwnerRequest
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class PersonalManagementViewModel : BaseViewModel() {

    fun deleteRightsOwner(request: DeleterightsownerRequest): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.deleteRightsOwner(request)
            emit(Result.success(response.data as String))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun fetchRightsOwners(request: RightsOwnerRequest): LiveData<Result<Any>> =
        liveData(Dispatchers.IO) {
            try {
                val response = ApiRepository.getRightsOwners(request)
                // A null or non-list payload fails this cast and is emitted as a failure.
                emit(Result.success(response.data as List<Any>))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
}
