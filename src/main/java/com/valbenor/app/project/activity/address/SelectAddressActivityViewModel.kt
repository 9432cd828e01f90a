/*
 * Wraps three remote calls so the screen can observe their outcome. Each method starts a liveData
 * block on the IO dispatcher, calls ApiRepository once, and emits either the response's data as
 * Result.success or the caught exception as Result.failure. The methods share no state, and each
 * call returns a new LiveData whose block runs once it has an active observer.
 */
package com.valbenor.app.project.activity.address

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.DeleterightsownerRequest
import com.valbenor.app.project.bean.request.RightsOwnerRequest
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class SelectAddressActivityViewModel : BaseViewModel() {
    //删除权证人
    fun deleteRightsOwner(request: DeleterightsownerRequest): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.deleteRightsOwner(request)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            // A failed request reaches observers as a Result instead of escaping the coroutine.
            emit(Result.failure(e))
        }
    }

    //请求权证人数据
    fun queryRightsOwner(request: RightsOwnerRequest): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.getRightsOwners(request)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    //请求服务范围
    fun queryServiceRange(request: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.getServiceRange(request)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
