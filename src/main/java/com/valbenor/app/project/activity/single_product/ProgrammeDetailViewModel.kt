/*
 * Fetches the result of saving an order upgrade as LiveData: the request map goes to ApiRepository
 * on the IO dispatcher, and the response data, or any exception thrown, is wrapped in a single
 * emitted Result.
 */
package com.valbenor.app.project.activity.single_product

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.base.net.BaseViewModel
import java.io.Serializable
import kotlinx.coroutines.Dispatchers

class ProgrammeDetailViewModel: BaseViewModel() {

    fun saveOrderUpgrade(request: Map<String, Any?>): LiveData<Result<CalcorderPriceResponse>> =
        liveData(Dispatchers.IO){
        try {
            val response = ApiRepository.addSaveOrderUpgrade(request)
            // If the response data is null or of another type, this cast throws, and the catch
            // below turns that into a failure Result.
            emit(Result.success(response.data as CalcorderPriceResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
