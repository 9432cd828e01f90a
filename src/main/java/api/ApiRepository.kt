/*
 * Exposes the backend endpoints as suspend functions on one shared singleton. Two Retrofit service
 * proxies are built from the same ApiService interface, and they differ only in the base URL type
 * passed to ServiceFactory. Every wrapper below goes through baseService. Each wrapper passes its
 * argument to the matching ApiService method, which returns a Call, and then suspends on
 * Retrofit's await until the response arrives. Callers get the decoded body or an exception
 * instead of a Call.
 */
package api

import androidx.annotation.MainThread

import network.ServiceFactory

import okhttp3.RequestBody

import retrofit2.await

object ApiRepository {
    //基础请求
    @JvmField
    val baseService: ApiService = ServiceFactory.create(ApiService::class.java, ServiceFactory.BaseUrlType.BASE)

    // OCR 请求
    @JvmField
    val baiduOcrService: ApiService = ServiceFactory.create(ApiService::class.java, ServiceFactory.BaseUrlType.BAIDUOCR)
    /**
     * await enqueues the call on OkHttp's dispatcher and suspends, so calling from the main thread
     * does not block it. A non-2xx status throws HttpException, a network failure rethrows the
     * IOException, a 2xx reply with no body also throws, and cancelling the coroutine cancels the
     * HTTP request.
     */
    @MainThread
    suspend fun getProductVideoList(body: Any) = baseService.getProductVideoList(body).await()
    @MainThread
    suspend fun getRightsOwners(body: Any) = baseService.getRightsOwners(body).await()
    /**
     * Wrappers with no parameter still send a POST, with an empty body. The return type is
     * inferred from the Call, here an ApiResponse holding a list.
     */
    @MainThread
    suspend fun getNeedSignOrders() = baseService.getNeedSignOrders().await()
    @MainThread
    suspend fun getTeamMembers() = baseService.getTeamMembers().await()
    @MainThread
    suspend fun getMessageInfo(body: Any) = baseService.getMessageInfo(body).await()
    @MainThread
    suspend fun getUnreadMessage() = baseService.getUnreadMessage().await()
    @MainThread
    suspend fun getMessageList(body: Any) = baseService.getMessageList(body).await()
    @MainThread
    suspend fun insertRightsOwner(body: Any) = baseService.insertRightsOwner(body).await()
    /**
     * login and bindAccount both resolve to ApiResponse<UserInfoResponse>, so their replies have
     * the same shape.
     */
    @MainThread
    suspend fun login(body: Any) = baseService.login(body).await()
    @MainThread
    suspend fun bindAccount(body: Any) = baseService.bindAccount(body).await()
    @MainThread
    suspend fun logout() = baseService.logout().await()
    @MainThread
    suspend fun queryIdentity() = baseService.queryIdentity().await()
    @MainThread
    suspend fun getInformationList(body: Any) = baseService.getInformationList(body).await()
    @MainThread
    suspend fun getServiceRange(body: Any) = baseService.getServiceRange(body).await()
    @MainThread
    suspend fun getInformationInfo(body: Any) = baseService.getInformationInfo(body).await()
    @MainThread
    suspend fun getAlipayResult(body: Any) = baseService.getAlipayResult(body).await()
    @MainThread
    suspend fun saveSamplingTask(body: Any) = baseService.saveSamplingTask(body).await()
    @MainThread
    suspend fun saveProductLog(body: Any) = baseService.saveProductLog(body).await()
    @MainThread
    suspend fun submitOrder(body: Any) = baseService.submitOrder(body).await()
    @MainThread
    suspend fun submitRightsOwnerSign(body: Any) = baseService.submitRightsOwnerSign(body).await()
    @MainThread
    suspend fun updateSamplingTask(body: Any) = baseService.updateSamplingTask(body).await()
    @MainThread
    suspend fun updateUserInfo(body: Any) = baseService.updateUserInfo(body).await()
    @MainThread
    suspend fun updateRightsOwner(body: Any) = baseService.updateRightsOwner(body).await()
    /**
     * Takes an OkHttp RequestBody instead of Any, so Retrofit sends it unchanged with its own
     * content type rather than passing it through the converter.
     */
    @MainThread
    suspend fun uploadFile(file: RequestBody) = baseService.uploadFile(file).await()
    @MainThread
    suspend fun addSaveOrderUpgrade(body: Any) = baseService.addSaveOrderUpgrade(body).await()
    @MainThread
    suspend fun calcOrderPrice(body: Any) = baseService.calcOrderPrice(body).await()
    @MainThread
    suspend fun cancelOrder(body: Any) = baseService.cancelOrder(body).await()
    @MainThread
    suspend fun cancelTaskOrder(body: Any) = baseService.cancelTaskOrder(body).await()
    @MainThread
    suspend fun checkPlan(body: Any) = baseService.checkPlan(body).await()
    @MainThread
    suspend fun closeAlert(body: Any) = baseService.closeAlert(body).await()
    @MainThread
    suspend fun createOrder(body: Any) = baseService.createOrder(body).await()
    @MainThread
    suspend fun deleteRightsOwner(body: Any) = baseService.deleteRightsOwner(body).await()
    /**
     * This is the only wrapper that yields a raw ResponseBody rather than an ApiResponse. The
     * caller reads the PDF bytes from it and must close it, or the connection is not released.
     */
    @MainThread
    suspend fun downloadPdf(id: String) = baseService.downloadPdf(id).await()
    @MainThread
    suspend fun getCertifyUrl(body: Any) = baseService.getCertifyUrl(body).await()
    @MainThread
    suspend fun getDictByCategory(body: Any) = baseService.getDictByCategory(body).await()
    @MainThread
    suspend fun getEmployeeSchedules(body: Any) = baseService.getEmployeeSchedules(body).await()
    @MainThread
    suspend fun getLoginSmsCode(body: Any) = baseService.getLoginSmsCode(body).await()
    @MainThread
    suspend fun getMyOrders(body: Any) = baseService.getMyOrders(body).await()
    @MainThread
    suspend fun getOrderDetail(body: Any) = baseService.getOrderDetail(body).await()
    @MainThread
    suspend fun getMyReports(body: Any) = baseService.getMyReports(body).await()
    @MainThread
    suspend fun getSamplingDetail(body: Any) = baseService.getSamplingDetail(body).await()
    @MainThread
    suspend fun getMySamplingTasks(body: Any) = baseService.getMySamplingTasks(body).await()
    @MainThread
    suspend fun getMyServices(body: Any) = baseService.getMyServices(body).await()
    @MainThread
    suspend fun getOrderUpgrade(body: Any) = baseService.getOrderUpgrade(body).await()
    @MainThread
    suspend fun getProductInfo(body: Any) = baseService.getProductInfo(body).await()
    @MainThread
    suspend fun getUserInfo() = baseService.getUserInfo().await()
    @MainThread
    suspend fun getUserIntegrals(body: Any) = baseService.getUserIntegrals(body).await()
    @MainThread
    suspend fun getCustomIntegralLastSixMonths() = baseService.getCustomIntegralLastSixMonths().await()
    @MainThread
    suspend fun getOnSaleProducts() = baseService.getOnSaleProducts().await()
    /**
     * Like most wrappers here, the body argument is typed Any and is serialized by whatever
     * converter the Retrofit instance was built with, so the compiler cannot check its shape.
     */
    @MainThread
    suspend fun getOutsideNum(body: Any) = baseService.getOutsideNum(body).await()
}
