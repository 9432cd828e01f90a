/*
 * Wraps three network calls (requesting an SMS code, logging in by code and binding a phone) so
 * that each returns a fresh LiveData. That LiveData runs its request on the IO dispatcher and
 * emits one Result: success with the response data, or failure with the caught exception.
 */
package com.valbenor.app.project.activity.login_register

import com.valbenor.app.project.bean.response.UserInfoResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.BindPhoneRequest
import com.valbenor.app.project.bean.request.GetSmsCodeRequest
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers
import java.io.Serializable

class InputVerificationCodeViewModel: BaseViewModel() {
    /**
     * The liveData block starts only when the returned LiveData gets an active observer, so the
     * request does not run until the caller observes it.
     */
    fun requestSmsCode(req: GetSmsCodeRequest): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val rsp = ApiRepository.getLoginSmsCode(req)
            emit(Result.success(rsp.data))
        }catch (e: Exception){
            emit(Result.failure(e))
        }
    }


    fun loginByCode(req: LoginByCodeRequest): LiveData<Result<UserInfoResponse>> = liveData(Dispatchers.IO) {
        try {
            val rsp = ApiRepository.login(req)
            emit(Result.success(rsp.data))
        }catch (e: Exception){
            emit(Result.failure(e))
        }
    }


    fun bindPhone(req: BindPhoneRequest): LiveData<Result<UserInfoResponse>> = liveData(Dispatchers.IO) {
        try {
            val rsp = ApiRepository.bindAccount(req)
            emit(Result.success(rsp.data))
        }catch (e: Exception){
            emit(Result.failure(e))
        }
    }
}
