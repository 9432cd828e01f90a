/*
 * Wraps the message-detail fetch in a LiveData. On the IO dispatcher it calls
 * ApiRepository.getMessageInfo with the given request, then emits one Result holding either the
 * response's data or the thrown exception.
 */
package com.valbenor.app.project.activity.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class MessageDetailActivityViewModel : BaseViewModel() {
    fun getMessageInfo(any: Any): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            emit(
                Result.success(
                    ApiRepository.getMessageInfo(any).data
                )
            )
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
