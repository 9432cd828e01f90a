/*
 * Loads one page of orders: each loadOrderPage call returns a fresh LiveData that sends the
 * request on the IO dispatcher when observed and emits a single success or failure Result.
 */
package com.valbenor.app.project.activity.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.OrderPageRequest
import com.valbenor.app.project.bean.response.OrderListResponse
import com.valbenor.base.net.BaseViewModel
import java.io.Serializable
import kotlinx.coroutines.Dispatchers

class OrderListViewModel : BaseViewModel() {

    /**
     * Starts at page 1; loadOrderPage does not read it, so callers must copy it into the request
     * themselves.
     */
    val pageNumber = MutableLiveData(1)

    // 查询订单列表
    fun loadOrderPage(pageRequest: OrderPageRequest): LiveData<Result<OrderListResponse>> = liveData(Dispatchers.IO) {
        try {
            val res = ApiRepository.getMyOrders(pageRequest)
            emit(Result.success(res.data as OrderListResponse))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }


}
