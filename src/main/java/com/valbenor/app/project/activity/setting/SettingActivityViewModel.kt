/*
 * Runs the logout request on the IO dispatcher and emits its outcome once as a Result. Any thrown
 * exception becomes a failure value instead of propagating.
 */
package com.valbenor.app.project.activity.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

class SettingActivityViewModel : BaseViewModel() {

    fun logout(): LiveData<Result<String>> = liveData(Dispatchers.IO) {
        try {
            val response = ApiRepository.logout()
            emit(Result.success(response.data))
        } catch (e: Exception) {
            emit(Result.failure<String>(e))
        }
    }
}
