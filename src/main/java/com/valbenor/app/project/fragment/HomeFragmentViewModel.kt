package com.valbenor.app.project.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

/**
 * Like FindFragmentViewModel, each call builds a new LiveData, so every observer starts its own
 * request.
 */
class HomeFragmentViewModel : BaseViewModel() {

    /**
     * The products on sale, untyped as the server sent them; runs on the IO dispatcher, and a
     * thrown exception is emitted as a failure Result.
     */
    fun loadHomeList(): LiveData<Result<Any?>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.getOnSaleProducts()
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
