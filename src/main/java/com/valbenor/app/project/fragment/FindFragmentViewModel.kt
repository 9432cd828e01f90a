/*
 * Loads the find page's data as LiveData: each call starts its own liveData block on the IO
 * dispatcher, makes one repository request and emits a single Result, either success with the
 * response's data or failure with the caught exception. The two loaders share no state, so the tab
 * dictionary and the news list can be requested in any order.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.DictByCategorRequest
import com.valbenor.app.project.bean.request.QueryInformationRequest
import com.valbenor.app.project.bean.response.DictByCategorResponse
import com.valbenor.app.project.bean.response.InformationList
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class FindFragmentViewModel : BaseViewModel() {

    /**
     * The dictionary entries of a category, which the find page turns into its news tabs.
     */
    fun loadDictByCategory(request: DictByCategorRequest): LiveData<Result<MutableList<DictByCategorResponse>?>> =
        liveData(Dispatchers.IO) {
            try {
                val response = ApiRepository.getDictByCategory(request)
                emit(Result.success(response.data as MutableList<DictByCategorResponse>?))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }

    fun loadInformationList(request: QueryInformationRequest): LiveData<Result<InformationList?>> =
        liveData(Dispatchers.IO) {
            try {
                val response = ApiRepository.getInformationList(request)
                // A null data field still counts as success, so observers must check the value as
                // well as the outcome.
                emit(Result.success(response.data))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
}
