/*
 * Wraps two ApiRepository calls as LiveData that runs the request on Dispatchers.IO once observed
 * and emits a single Result.
 */
package com.valbenor.app.project.activity.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.GetCertifyUrlResponse
import com.valbenor.app.project.bean.response.UserInfo
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers
import java.io.Serializable

class CertificationViewModel:BaseViewModel() {

    fun requestCertifyUrl(any: Any) : LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            // Data that is not a GetCertifyUrlResponse throws in the cast and is emitted as a
            // failure like any other exception.
            val dataObject = ApiRepository.getCertifyUrl(any).data as GetCertifyUrlResponse
            emit(Result.success(dataObject))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
    fun requestUserInfo(any: Any) : LiveData<Result<Serializable>> = liveData(Dispatchers.IO) {
        try {
            // Same pattern, with the cast to UserInfo.
            val dataObject = ApiRepository.getAlipayResult(any).data as UserInfo
            emit(Result.success(dataObject))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

}
