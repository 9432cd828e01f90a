/*
 * Declares the HTTP contract that Retrofit turns into a proxy, where each method pairs one
 * relative path with a request shape and a typed response. All but one method are POSTs whose body
 * is an untyped Any and whose reply is decoded as ApiResponse wrapping a bean. downloadPdf is the
 * exception: a GET with a query parameter that returns raw bytes. ApiRepository calls these
 * methods and awaits the returned Call, so changing a signature here changes the inferred return
 * type there.
 */
package api

import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.app.project.bean.response.ChartResponseItem
import com.valbenor.app.project.bean.response.CreateOrderResponse
import com.valbenor.app.project.bean.response.DictByCategorResponse
import com.valbenor.app.project.bean.response.EmployeeScheduleResponse
import com.valbenor.app.project.bean.response.GetCertifyUrlResponse
import com.valbenor.app.project.bean.response.GetOrderUpgradeResponse
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.app.project.bean.response.InformationInfoResponse
import com.valbenor.app.project.bean.response.InformationList
import com.valbenor.app.project.bean.response.IntegralsListReponse
import com.valbenor.app.project.bean.response.MessageInfoResponse
import com.valbenor.app.project.bean.response.MessageListResponse
import com.valbenor.app.project.bean.response.MessageReadResponse
import com.valbenor.app.project.bean.response.MyReportAndCassResponse
import com.valbenor.app.project.bean.response.MySamplingTaskReponse
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.NeedSignServiceResponse
import com.valbenor.app.project.bean.response.OrderDetailResponse
import com.valbenor.app.project.bean.response.OrderListResponse
import com.valbenor.app.project.bean.response.OutSideNumResponse
import com.valbenor.app.project.bean.response.ProductVideoResponse
import com.valbenor.app.project.bean.response.QueryIdentityResponse
import com.valbenor.app.project.bean.response.QueryServiceRangeResponse
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.app.project.bean.response.TeamMembersResponse
import com.valbenor.app.project.bean.response.UpdateSamplingResponse
import com.valbenor.app.project.bean.response.UserInfo
import com.valbenor.app.project.bean.response.UserInfoResponse

import common.ApiResponse

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method call builds a new, unexecuted Call. A Call can be run only once, so the repository
 * makes a fresh one for every request.
 */
interface ApiService {

    /**
     * Paths have no leading slash, so Retrofit resolves them relative to the base URL's path. A
     * leading slash would resolve from the host root and drop any path segments of the base URL.
     */
    @POST("mobile/samplingtask/getmysamplingtasks")
    fun getMySamplingTasks(@Body body: Any): Call<ApiResponse<List<MySamplingTaskReponse>>>

    @POST("mobileinformation/queryinformationinfo")
    fun getInformationInfo(@Body body: Any): Call<ApiResponse<InformationInfoResponse>>

    /**
     * addSaveOrderUpgrade, calcOrderPrice and submitOrder all decode into CalcorderPriceResponse,
     * so any field change in that bean affects all three replies.
     */
    @POST("mobile/paymanage/addSaveOrderUpgrade")
    fun addSaveOrderUpgrade(@Body body: Any): Call<ApiResponse<CalcorderPriceResponse>>

    @POST("mobile/rightsowner/getrightsowner")
    fun getRightsOwners(@Body body: Any): Call<ApiResponse<List<RightsOwnerResponse>>>

    @POST("mobile/user/cancelorder")
    fun cancelOrder(@Body body: Any): Call<ApiResponse<String>>

    /**
     * This is the only GET. The id becomes a URL-encoded query parameter, so id=42 requests
     * downloadpdf?id=42, and the reply is returned as a ResponseBody that no converter parses.
     */
    @GET("mobile/samplingtask/downloadpdf")
    fun downloadPdf(@Query("id") id: String): Call<ResponseBody>

    /**
     * Paths are sent with their case unchanged. This one, the paymanage upgrade and alert paths,
     * and checkPlan use mixed case, while most others are all lowercase.
     */
    @POST("dict/getDictByCategory")
    fun getDictByCategory(@Body body: Any): Call<ApiResponse<List<DictByCategorResponse>>>

    @POST("mobile/common/getProductInfo")
    fun getProductInfo(@Body body: Any): Call<ApiResponse<ProductVideoResponse>>

    @POST("mobile/login/getloginsmscode")
    fun getLoginSmsCode(@Body body: Any): Call<ApiResponse<String>>

    @POST("mobileinformation/queryinformationlist")
    fun getInformationList(@Body body: Any): Call<ApiResponse<InformationList>>

    @POST("mobile/rightsowner/deleterightsowner")
    fun deleteRightsOwner(@Body body: Any): Call<ApiResponse<String>>

    @POST("mobile/common/getproductvideo")
    fun getProductVideoList(@Body body: Any): Call<ApiResponse<List<ProductVideoResponse>>>

    @POST("mobile/login/bind")
    fun bindAccount(@Body body: Any): Call<ApiResponse<UserInfoResponse>>

    @POST("mobile/user/getmyorderdetal")
    fun getOrderDetail(@Body body: Any): Call<ApiResponse<OrderDetailResponse>>

    /**
     * Declared with RequestBody, not Any, so Retrofit skips the converter and sends the body's own
     * bytes and content type, which a file upload needs.
     */
    @POST("mobile/samplingtask/uploadfile")
    fun uploadFile(@Body body: RequestBody): Call<ApiResponse<String>>

    @POST("mobile/paymanage/getOrderUpgrade")
    fun getOrderUpgrade(@Body body: Any): Call<ApiResponse<GetOrderUpgradeResponse>>

    @POST("mobile/samplingtask/getemployeeschedule")
    fun getEmployeeSchedules(@Body body: Any): Call<ApiResponse<List<EmployeeScheduleResponse>>>

    @POST("mobile/log/saveproductlog")
    fun saveProductLog(@Body body: Any): Call<ApiResponse<String>>

    @POST("mobile/common/queryRangServiceByCompanyId")
    fun getServiceRange(@Body body: Any): Call<ApiResponse<QueryServiceRangeResponse>>

    @POST("mobile/index/queryidentity")
    fun queryIdentity(): Call<ApiResponse<List<QueryIdentityResponse>>>

    @POST("mobile/user/submitrightsownersign")
    fun submitRightsOwnerSign(@Body body: Any): Call<ApiResponse<String>>

    @POST("mobile/user/getrightsownersignorder")
    fun getNeedSignOrders(): Call<ApiResponse<List<NeedSignServiceResponse>>>

    /**
     * getAlipayResult and getUserInfo both decode to UserInfo, while login and bindAccount use
     * UserInfoResponse instead.
     */
    @POST("mobile/alipayopen/resultifpass")
    fun getAlipayResult(@Body body: Any): Call<ApiResponse<UserInfo>>

    @POST("mobile/samplingtask/savesamplingtask")
    fun saveSamplingTask(@Body body: Any): Call<ApiResponse<String>>

    @POST("mobile/user/getusermsgs")
    fun getMessageList(@Body body: Any): Call<ApiResponse<MessageListResponse>>

    @POST("mobile/purchase/calcorderprice")
    fun calcOrderPrice(@Body body: Any): Call<ApiResponse<CalcorderPriceResponse>>

    @POST("mobile/user/getuserintegrals")
    fun getUserIntegrals(@Body body: Any): Call<ApiResponse<IntegralsListReponse>>

    @POST("mobile/paymanage/createorder")
    fun createOrder(@Body body: Any): Call<ApiResponse<CreateOrderResponse>>

    /**
     * getMyOrders decodes a single OrderListResponse wrapper, whereas getMyReports just below
     * decodes a bare List, so callers read the two replies differently.
     */
    @POST("mobile/user/getmyorders")
    fun getMyOrders(@Body body: Any): Call<ApiResponse<OrderListResponse>>

    @POST("mobile/user/getmyreportandcases")
    fun getMyReports(@Body body: Any): Call<ApiResponse<List<MyReportAndCassResponse>>>

    @POST("mobile/purchase/submitorder")
    fun submitOrder(@Body body: Any): Call<ApiResponse<CalcorderPriceResponse>>

    @POST("mobile/user/canceltaskorder")
    fun cancelTaskOrder(@Body body: Any): Call<ApiResponse<String>>

    /**
     * Takes no input, so the request carries no date range, and the reply is a list of
     * ChartResponseItem.
     */
    @POST("mobile/user/getcustomintegrallastsixmonth")
    fun getCustomIntegralLastSixMonths(): Call<ApiResponse<List<ChartResponseItem>>>

    @POST("mobile/samplingtask/getmysamplingtaskdetail")
    fun getSamplingDetail(@Body body: Any): Call<ApiResponse<SamplingDetaiResponse>>

    @POST("mobile/user/logout")
    fun logout(): Call<ApiResponse<String>>

    @POST("mobile/samplingtask/updatesamplingtask")
    fun updateSamplingTask(@Body body: Any): Call<ApiResponse<UpdateSamplingResponse>>

    @POST("mobile/alipayopen/getcertifyurl")
    fun getCertifyUrl(@Body body: Any): Call<ApiResponse<GetCertifyUrlResponse>>

    @POST("mobile/user/updateuserinfo")
    fun updateUserInfo(@Body body: Any): Call<ApiResponse<String>>

    @POST("mobile/user/getusermsgInfo")
    fun getMessageInfo(@Body body: Any): Call<ApiResponse<MessageInfoResponse>>

    @POST("mobile/user/getuserinfo")
    fun getUserInfo(): Call<ApiResponse<UserInfo>>

    @POST("mobile/login/login")
    fun login(@Body body: Any): Call<ApiResponse<UserInfoResponse>>
    @POST("mobile/rightsowner/insertrightsowner")
    fun insertRightsOwner(@Body body: Any): Call<ApiResponse<String>>

    @POST("mobile/index/getonsaleproducts")
    fun getOnSaleProducts(): Call<ApiResponse<List<HomeSingleProducResponse>>>

    @POST("mobile/user/getoutsidenum")
    fun getOutsideNum(@Body body: Any): Call<ApiResponse<OutSideNumResponse>>

    @POST("mobile/user/getteammerbers")
    fun getTeamMembers(): Call<ApiResponse<List<TeamMembersResponse>>>

    @POST("mobile/user/getmyservices")
    fun getMyServices(@Body body: Any): Call<ApiResponse<List<MyServiceResponse>>>

    @POST("mobile/user/getusermsgnoread")
    fun getUnreadMessage(): Call<ApiResponse<MessageReadResponse>>

    @POST("mobile/rightsowner/updaterightsowner")
    fun updateRightsOwner(@Body body: Any): Call<ApiResponse<String>>

    /**
     * closeAlert reuses CreateOrderResponse, the same payload type as createOrder.
     */
    @POST("mobile/paymanage/closeAlert")
    fun closeAlert(@Body body: Any): Call<ApiResponse<CreateOrderResponse>>

    /**
     * checkPlan decodes a single MyServiceResponse, whereas getMyServices decodes a list of the
     * same type.
     */
    @POST("mobile/purchase/checkPlan")
    fun checkPlan(@Body body: Any): Call<ApiResponse<MyServiceResponse>>
}
