/*
 * Loads the team member list on the IO dispatcher and returns it as LiveData. The call runs when
 * the LiveData is observed, and any exception becomes a failed Result.
 */
package com.valbenor.app.project.activity.user

import com.valbenor.app.project.bean.response.TeamMembersResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class MyMemberListActivityViewModel : BaseViewModel() {

    fun getMemberList(): LiveData<Result<List<TeamMembersResponse>?>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.getTeamMembers()
            // The data may be null, and it is passed on unchanged.
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }


}
