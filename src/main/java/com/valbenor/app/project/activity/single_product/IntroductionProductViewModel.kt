package com.valbenor.app.project.activity.single_product

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class IntroductionProductViewModel : BaseViewModel() {

    /**
     * The request goes to saveProductLog, so the emitted string is that call's response data, not
     * product details.
     */
    fun saveProductLog(request: Any): LiveData<Result<String>> =
        liveData(Dispatchers.IO) {
            try {
                val res = ApiRepository.saveProductLog(request)
                emit(Result.success(res.data))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
}
