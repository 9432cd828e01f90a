/*
 * Fetches one page of point records on the IO dispatcher and emits exactly one Result. On success
 * it carries the response's data field, and on failure it carries the caught exception.
 */
package com.valbenor.app.project.activity.shop

import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class PointsDetailActivityViewModel : BaseViewModel() {

    // 分页  积分明细
    fun loadIntegrals(request: Any) = liveData(Dispatchers.IO) {
        try {
            val reponse = ApiRepository.getUserIntegrals(request)
            emit(Result.success(reponse.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
