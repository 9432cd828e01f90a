package com.valbenor.app.project.activity.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class MemberTestReportViewModel : BaseViewModel() {

    /**
     * The report's PDF as the raw response body; the caller reads and closes its stream.
     */
    fun loadReport(id: String): LiveData<Result<ResponseBody>> = liveData(Dispatchers.IO) {
        try {
            // The body is emitted unread, so its stream stays open until the observer consumes and
            // closes it.
            emit(Result.success(ApiRepository.downloadPdf(id)))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }
}
