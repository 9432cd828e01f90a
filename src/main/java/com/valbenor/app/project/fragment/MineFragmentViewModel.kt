/*
 * Exposes two parameterless repository requests as LiveData. Each runs on the IO dispatcher once
 * observed and emits exactly one success or failure Result.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valbenor.base.net.BaseViewModel
import api.ApiRepository
import kotlinx.coroutines.Dispatchers
import java.io.Serializable

class MineFragmentViewModel : BaseViewModel() {
    /**
     * Each call builds a new LiveData, so calling this again sends a fresh request instead of
     * reusing the last result.
     */
    fun loadUserInfo(): LiveData<Result<Serializable>> = liveData(Dispatchers.IO) {
        try {
            val body = ApiRepository.getUserInfo()
            emit(Result.success(body.getDataOrThrow()))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

    fun loadNeedSignOrders(): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            val body = ApiRepository.getNeedSignOrders()
            emit(Result.success(body.getDataOrThrow()))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

}
