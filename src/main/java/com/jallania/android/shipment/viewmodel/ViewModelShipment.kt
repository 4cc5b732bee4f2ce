package com.jallania.android.shipment.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.jallania.Model.ResourceAlert
import com.jallania.Model.ShipmentObject
import com.jallania.android.shipment.data.repository.Repository
import com.jallania.android.shipment.model.ShipmentResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the list query (token, filter, sort, search) and reloads page one and the count whenever
 * a part of it changes. Nothing is sent before setToken; suggestions asked earlier are sent then.
 */
class ViewModelShipment : ViewModel() {

    private val repository = Repository()
    private var token: String? = null
    private var filter = "{}"
    private var sort = "earliestDate"
    private var search = ""
    private var listCall: Call<List<ShipmentObject>>? = null
    private var countCall: Call<Int>? = null
    // Last text asked per suggestion field, so only the answer to the newest text is shown.
    private val asked = HashMap<String, String>()
    private val loading = MutableLiveData<Boolean>()
    private val shipments = MutableLiveData<ArrayList<ShipmentObject>>()
    private val shipmentCount = MutableLiveData<Int>()
    private val cnBranchSuggestion = MutableLiveData<List<String>>()
    private val trackingStatusSuggestion = MutableLiveData<List<String>>()
    val updateResponse = MutableLiveData<ShipmentResponse>()

    fun isLoading(): MutableLiveData<Boolean> = loading

    fun getShipments(): LiveData<ArrayList<ShipmentObject>> = shipments

    fun getShipmentCount(): LiveData<Int> = shipmentCount

    fun getCnBranchSuggestion(): LiveData<List<String>> = cnBranchSuggestion

    fun getTrackingStatusSuggestion(): LiveData<List<String>> = trackingStatusSuggestion

    fun setToken(token: String) {
        this.token = token
        asked.keys.toList().forEach { suggest(it) }
        reloadShipments()
    }

    fun setFilter(filter: String) {
        this.filter = filter
        reloadShipments()
    }

    fun setSort(sort: String) {
        this.sort = sort
        reloadShipments()
    }

    fun setSearch(search: String) {
        this.search = search
        reloadShipments()
    }

    /**
     * Page one replaces the list and cancels a list request still running; the count is asked
     * again with it.
     */
    fun reloadShipments() {
        val bearer = token ?: return
        loadShipments(null)
        countCall?.cancel()
        val call = repository.getShipmentsApiClient().getShipmentsCount(bearer, filter, sort, search)
        countCall = call
        call.enqueue(object : Callback<Int> {
            override fun onFailure(call: Call<Int>, t: Throwable) {
                Log.i("getShipmentsCount::", t.toString())
            }

            override fun onResponse(call: Call<Int>, response: Response<Int>) {
                response.body()?.let { shipmentCount.value = it }
            }
        })
    }

    /**
     * Appends the page after the cursor [<shipmentDate>,"<uuid>"]; skipped while a list request
     * runs, so one cursor is not fetched twice.
     */
    fun loadMoreShipment(cursor: String) {
        if (listCall == null) loadShipments(cursor)
    }

    private fun loadShipments(from: String?) {
        val bearer = token ?: return
        listCall?.cancel()
        val request = repository.getShipmentsApiClient().getShipments(bearer, filter, sort, search, from)
        listCall = request
        loading.value = true
        request.enqueue(object : Callback<List<ShipmentObject>> {
            override fun onFailure(call: Call<List<ShipmentObject>>, t: Throwable) {
                Log.i("getShipments::", t.toString())
                if (listCall === request) done(null, from)
            }

            override fun onResponse(call: Call<List<ShipmentObject>>, response: Response<List<ShipmentObject>>) {
                if (listCall === request) done(response.body(), from)
            }
        })
    }

    /**
     * Without a page (failure or error status) the held list is re-sent, so the screen stops its
     * refresh spinner.
     */
    private fun done(page: List<ShipmentObject>?, from: String?) {
        listCall = null
        loading.value = false
        if (page == null) shipments.notifyObserver()
        else shipments.value = ArrayList(if (from == null) page else shipments.value.orEmpty() + page)
    }

    fun suggestConsignmentBranch(text: String) {
        asked["salesOffice"] = text
        suggest("salesOffice")
    }

    fun suggestTrackingStatus(text: String) {
        asked["shipmentTrackingStatus"] = text
        suggest("shipmentTrackingStatus")
    }

    private fun suggest(field: String) {
        val bearer = token ?: return
        val text = asked[field] ?: return
        repository.getShipmentsApiClient().getFilterSuggestion(bearer, field, text)
            .enqueue(object : Callback<List<String>> {
                override fun onFailure(call: Call<List<String>>, t: Throwable) {
                    Log.i("getFilterSuggestion::", t.toString())
                }

                override fun onResponse(call: Call<List<String>>, response: Response<List<String>>) {
                    val values = response.body() ?: return
                    if (asked[field] != text) return
                    if (field == "salesOffice") cnBranchSuggestion.value = values
                    else trackingStatusSuggestion.value = values
                }
            })
    }

    /**
     * The body is posted as-is, so an error status gives null (the dialog then asks again).
     */
    fun getupdate(uuid: String, bearer: String) {
        repository.alert().update(bearer, uuid).enqueue(object : Callback<ShipmentResponse> {
            override fun onFailure(call: Call<ShipmentResponse>, t: Throwable) {
                Log.i("getupdate::", t.toString())
            }

            override fun onResponse(call: Call<ShipmentResponse>, response: Response<ShipmentResponse>) {
                updateResponse.value = response.body()
            }
        })
    }

    /**
     * On status 200 in the body the alert is marked SNOOZED and the list reloaded; a Toast tells
     * the outcome.
     */
    fun snoozealert(alert: ResourceAlert, shipmentUuid: String?, context: Context) {
        val bearer = token ?: return
        repository.alert().snoozealert(bearer, alert, "$shipmentUuid/alert/snooze")
            .enqueue(object : Callback<ShipmentResponse> {
                override fun onFailure(call: Call<ShipmentResponse>, t: Throwable) {
                    Toast.makeText(context, "Snooze failed", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<ShipmentResponse>, response: Response<ShipmentResponse>) {
                    val snoozed = response.body()?.status == 200
                    if (snoozed) {
                        alert.status = "SNOOZED"
                        reloadShipments()
                    }
                    Toast.makeText(context, if (snoozed) "Alert snoozed" else "Snooze failed",
                        Toast.LENGTH_SHORT).show()
                }
            })
    }
}
