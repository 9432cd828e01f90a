package com.valbenor.app.project.activity.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.ApiRepository
import com.valbenor.app.project.bean.request.GetMyReportAndCassRequest
import com.valbenor.app.project.bean.response.MyReportAndCassResponse
import com.valbenor.app.project.bean.response.MySamplingTaskReponse
import com.valbenor.base.net.BaseViewModel
import kotlinx.coroutines.Dispatchers

/**
 * Shared by the history screens. Each call builds a new LiveData on the IO dispatcher, and any
 * exception, a failed cast included, is emitted as a failure Result.
 */
class MyHistoryActivityViewModel : BaseViewModel() {

    /**
     * The sampling appointments, grouped by year.
     */
    fun loadRecords(request: GetMyReportAndCassRequest): LiveData<Result<MutableList<MySamplingTaskReponse>>> =
        liveData(Dispatchers.IO) {
            // Each call starts a new request, and observers of an earlier LiveData keep the
            // earlier answer.
            try {
                val response = ApiRepository.getMySamplingTasks(request)
                // The cast fails only on null or non-list data. Wrong element types show up later,
                // where items are read.
                emit(Result.success(response.data as MutableList<MySamplingTaskReponse>))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }

    /**
     * The reports (type 1) or programmes (type 2) of the request, grouped by year.
     */
    fun loadHistory(request: GetMyReportAndCassRequest): LiveData<Result<MutableList<MyReportAndCassResponse>>> =
        liveData(Dispatchers.IO) {
            try {
                val response = ApiRepository.getMyReports(request)
                // As in loadRecords, null data becomes a failure Result, but element types are not
                // checked here.
                emit(Result.success(response.data as MutableList<MyReportAndCassResponse>))
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }
}
