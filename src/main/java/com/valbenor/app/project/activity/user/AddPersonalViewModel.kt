/*
 * Turns the insert and update repository calls into LiveData that runs the request on the IO
 * dispatcher and emits one Result. That Result is success with the response's data, or failure
 * carrying the caught exception. Callers observe it once per save.
 */
package com.valbenor.app.project.activity.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class AddPersonalViewModel : BaseViewModel() {

    fun insertRightsOwner(addPersonalRequest: InsertRightsOwnerRequest): LiveData<Result<String?>> {
        // The block starts when the LiveData gets an active observer. Catching Exception lets
        // network or server errors reach the screen as Result.failure instead of crashing.
        return liveData(Dispatchers.IO) {
            try {
                val response =
                    ApiRepository.insertRightsOwner(addPersonalRequest)
                emit(Result.success(response.data))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
    }

    /**
     * Same flow as insert, but against the update call, so the request is expected to carry the
     * record's id.
     */
    fun updateRightsOwner(addPersonalRequest: InsertRightsOwnerRequest): LiveData<Result<String?>> {
        return liveData(Dispatchers.IO) {
            try {
                val response =
                    ApiRepository.updateRightsOwner(addPersonalRequest)
                emit(Result.success(response.data))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
    }

}
