/*
 * Exposes the user profile update and file upload as LiveData. Each one runs a single repository
 * call on the IO dispatcher and emits one Result, holding either the returned data string or the
 * caught exception.
 */
package com.valbenor.app.project.activity.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers
import okhttp3.MultipartBody

class UserInfoActivityViewModel : BaseViewModel() {


    /**
     * The block starts only when the returned LiveData gets an active observer, so a caller must
     * observe it before the request is sent.
     */
    fun updateUserInfo(request: Any): LiveData<Result<String>> = liveData(context = Dispatchers.IO) {
        try {
            emit(Result.success(ApiRepository.updateUserInfo(request).data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    /**
     * Same single-emission contract as updateUserInfo; any exception from the upload becomes a failure
     * result.
     */
    fun uploadFile(file: MultipartBody): LiveData<Result<String>> =
        liveData(context = Dispatchers.IO) {
            try {
                emit(Result.success(ApiRepository.uploadFile(file).data))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
}
