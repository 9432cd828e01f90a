/*
 * Wraps two ApiRepository calls in IO-dispatched liveData builders that each emit once:
 * Result.success with the response's data, or Result.failure with any caught Exception.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class PersonalMemberViewModel : BaseViewModel() {
    
    /**
     * Returns a new LiveData on each call, and its request starts only when that LiveData gains an
     * active observer.
     */
    fun loadMembers(): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.getOnSaleProducts()
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
    
    fun saveProductLog(request: Any): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.saveProductLog(request)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
