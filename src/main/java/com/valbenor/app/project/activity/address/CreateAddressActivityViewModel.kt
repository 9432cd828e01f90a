/*
 * Wraps insert and update requests for a rights-owner address in LiveData: each call builds a new
 * LiveData that, once observed, runs the ApiRepository call on the IO dispatcher and emits a
 * single Result holding the response data or the caught exception.
 */
package com.valbenor.app.project.activity.address

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class CreateAddressActivityViewModel : BaseViewModel() {


    fun createAddress(request: InsertRightsOwnerRequest): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val wrapper= ApiRepository.insertRightsOwner(request)
            emit(Result.success(wrapper.data))
        } catch (e: Exception) {
            // Failures reach the observer as Result.failure instead of being thrown.
            emit(Result.failure(e))
        }
    }

    fun updateAddress(request: InsertRightsOwnerRequest): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val wrapper= ApiRepository.updateRightsOwner(request)
            emit(Result.success(wrapper.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
