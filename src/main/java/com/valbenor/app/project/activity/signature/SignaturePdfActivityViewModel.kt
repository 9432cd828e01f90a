/*
 * Submits the rights owner's signature record through ApiRepository on the IO dispatcher and emits
 * one Result: the response data as a String, or the caught exception.
 */
package com.valbenor.app.project.activity.signature

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class SignaturePdfActivityViewModel : BaseViewModel() {
    fun submitRightsOwnerSign(request : Any): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.submitRightsOwnerSign(request)
            // A null or non-String data makes this cast throw, and the catch reports that as a
            // failure.
            emit(Result.success(response.data as String))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
