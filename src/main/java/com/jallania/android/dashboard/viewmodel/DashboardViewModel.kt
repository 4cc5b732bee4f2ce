/*
 * Fetches dashboard data through the repository singleton and posts each result into its own
 * LiveData, which the getters hand to observers. Retrofit delivers the callbacks on Android's main
 * thread, which is why they can assign `.value` directly. The dashboard list, metadata and report
 * requests retry a failed call, while detail and email only log failures. Only the dashboard list
 * request drives isInProgress.
 */
package com.jallania.android.dashboard.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.jallania.android.dashboard.data.repository.DashBoardRepository
import com.jallania.android.dashboard.model.DashBoardResponse
import com.jallania.android.dashboard.model.DetailResponse
import com.jallania.android.dashboard.model.Email
import com.jallania.android.dashboard.model.FilterPayload
import com.jallania.android.dashboard.model.MetadataResponse
import com.jallania.android.dashboard.model.Report
import com.google.gson.JsonElement

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each request writes its result into its own LiveData from onResponse. Observers receive the body
 * as-is, which can be null when the server answers with an error status. The retried requests also
 * write null after their last failed attempt.
 */
class DashboardViewModel: ViewModel() {

    /**
     * Fetched once when the ViewModel is built; each request dereferences it with `!!`, so a null
     * here throws on the first call.
     */
    var dashboardRepository: DashBoardRepository? = DashBoardRepository.getInstane()
    var mutableLiveData: MutableLiveData<DashBoardResponse> = MutableLiveData()
    var metadataLiveData: MutableLiveData<MetadataResponse> = MutableLiveData()
    var reportLiveData: MutableLiveData<Report> = MutableLiveData()
    var detailLiveData: MutableLiveData<DetailResponse> = MutableLiveData()
    var isInProgress: MutableLiveData<Boolean> = MutableLiveData()
    var emailLiveData: MutableLiveData<JsonElement> = MutableLiveData()

    /**
     * isInProgress is set to true before the call and goes back to false on the reply, or after
     * the last failed attempt.
     */
    fun getDashBoardList(token: String, filterPayload: FilterPayload){
        isInProgress.value = true
        // Captured by the one callback shared across retries, so 2 allows up to three attempts.
        var retryCount = 2
        dashboardRepository!!.dashboardList(token, filterPayload)
            .enqueue(object : Callback<DashBoardResponse>{
                override fun onFailure(call: Call<DashBoardResponse>, t: Throwable) {
                    Log.i("getDashBoardList::", "SocketTimeoutException")
                    if (retryCount > 0) {
                        // Retry the same request
                        call.clone().enqueue(this)
                        // Decrementing after enqueue is still in time, because the retried
                        // callback cannot run before this one returns on the main thread.
                        retryCount--
                    } else {
                        // Observers get null, as for an error status.
                        isInProgress.value = false
                        mutableLiveData.value = null
                    }
                }

                override fun onResponse(call: Call<DashBoardResponse>, response: Response<DashBoardResponse>) {
                    isInProgress.value = false
                    mutableLiveData.value = response.body()
                }

            })
    }

    /**
     * Each getter returns the same instance its request writes to, so an observer that attaches
     * late still receives the latest value LiveData holds.
     */
    fun getProgressStatus() : MutableLiveData<Boolean> {
        return  isInProgress
    }

    fun getResponse(): MutableLiveData<DashBoardResponse>{
        return mutableLiveData
    }

    fun getMetadataResponse(): MutableLiveData<MetadataResponse>{
        return metadataLiveData
    }

    fun getReportResponse(): MutableLiveData<Report>{
        return reportLiveData
    }

    fun getDetailsResponse(): MutableLiveData<DetailResponse>{
        return detailLiveData
    }

    fun getEmailResponse(): MutableLiveData<JsonElement>{
        return emailLiveData
    }

    fun metadata(token: String?,filterPayload: FilterPayload){
        // Each call gets a fresh counter, so every metadata request has its own three attempts,
        // and overlapping requests do not share a budget.
        var retryCount = 2
        dashboardRepository!!.metadata(token, filterPayload)
            .enqueue(object : Callback<MetadataResponse>{
                override fun onFailure(call: Call<MetadataResponse>, t: Throwable) {
                    Log.i("error::", "Socket timeout in metadata")
                    if (retryCount > 0) {
                        // Retry the same request
                        call.clone().enqueue(this)
                        retryCount--
                    } else {
                        // Unlike the dashboard list, nothing here touches isInProgress.
                        metadataLiveData.value = null
                    }
                }

                override fun onResponse(call: Call<MetadataResponse>, response: Response<MetadataResponse>) {
                    metadataLiveData.value = response.body()
                }

            })
    }

    fun report(token: String?, vehicleId: String ){
        var retryCount = 2
        dashboardRepository!!.report(token, vehicleId)
            .enqueue(object : Callback<Report>{
                override fun onFailure(call: Call<Report>, t: Throwable) {
                    Log.i("Report error::", "Socket time out in report")
                    if (retryCount > 0) {
                        // Retry the same request
                        call.clone().enqueue(this)
                        retryCount--
                    } else {
                        reportLiveData.value = null
                    }
                }

                override fun onResponse(call: Call<Report>, response: Response<Report>) {
                    reportLiveData.value = response.body()
                }

            })
    }

    fun detail(token: String?,uuid: String){
        // No retry: a failure is only logged, so detailLiveData keeps its previous value and
        // observers are not notified.
        dashboardRepository!!.detail(token, uuid)
            .enqueue(object : Callback<DetailResponse>{
                override fun onFailure(call: Call<DetailResponse>, t: Throwable) {
                    Log.i("DetailResponse::", "socket time out in details")
                }

                override fun onResponse(call: Call<DetailResponse>, response: Response<DetailResponse>) {
                    detailLiveData.value = response.body()
                }

            })
    }

    fun sendEmail(email: Email?, token: String?){
        // The repository takes the token first, the reverse of this method's parameter order.
        dashboardRepository!!.sendEmail(token, email)
            .enqueue(object : Callback<JsonElement>{
                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    // As with detail, a failed send leaves emailLiveData unchanged, so observers
                    // are not notified.
                    Log.i("sendEmail::", "socket time out in details")
                }
                override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                    // The reply is passed on as an untyped JsonElement, and the observer has to
                    // interpret its shape.
                    emailLiveData.value = response.body()
                }
            })
    }
}
