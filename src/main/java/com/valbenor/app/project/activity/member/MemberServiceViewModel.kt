/*
 * Fetches the member type list once per fetchMemberTypes call on the IO dispatcher, emitting
 * success with the list or failure with any thrown Exception. The Any type means callers must cast
 * the success value.
 */
package com.valbenor.app.project.activity.member

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.response.QueryIdentityResponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class MemberServiceViewModel : BaseViewModel() {
    fun fetchMemberTypes(): LiveData<Result<Any>> = liveData(Dispatchers.IO) {
        try {
            emit(Result.success(ApiRepository.queryIdentity().data as List<QueryIdentityResponse>))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
