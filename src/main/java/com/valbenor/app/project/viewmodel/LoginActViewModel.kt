/*
 * Sends a code-based login request through ApiRepository on the IO dispatcher and hands the
 * outcome to observers as a LiveData Result.
 */
package com.valbenor.app.project.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers
import java.io.Serializable

class LoginActViewModel : BaseViewModel() {

    fun loginByCode(request: LoginByCodeRequest): LiveData<Result<Serializable>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.login(request)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure<Serializable>(e))
        }
    }
}
