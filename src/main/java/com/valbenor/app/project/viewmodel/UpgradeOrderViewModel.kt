/*
 * Fetches order-upgrade data through ApiRepository on the IO dispatcher and reports it as a
 * LiveData Result, turning any caught Exception into a failure value.
 */
package com.valbenor.app.project.viewmodel

import com.valbenor.app.project.bean.response.GetOrderUpgradeResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class UpgradeOrderViewModel : BaseViewModel() {
    /**
     * Map values may be null; the map is passed as it is to ApiRepository.getOrderUpgrade.
     */
    fun getOrderUpgrade(request: Map<String, String?>): LiveData<Result<GetOrderUpgradeResponse>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.getOrderUpgrade(request)
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }

}
