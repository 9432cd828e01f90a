/*
 * Exposes two message requests as LiveData. Each builder runs its ApiRepository call on the IO
 * dispatcher and emits one Result, holding the response's data on success or the caught exception
 * on failure.
 */
package com.valbenor.app.project.activity.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class MessageCenterActivityViewModel : BaseViewModel() {
    fun readMessages(): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            emit(
                Result.success(
                    ApiRepository.getUnreadMessage().data
                )
            )
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    /**
     * The argument is passed to getMessageList untyped, so its shape is set only by the
     * repository.
     */
    fun listMessages(any: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            emit(
                Result.success(
                    ApiRepository.getMessageList(any).data
                )
            )
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
