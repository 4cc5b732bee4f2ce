/*
 * Runs the three timeline requests and publishes each result in its own LiveData, one each for
 * older pages, newer pages and date jumps. Each request is enqueued asynchronously and retried
 * with a cloned Call on network errors. It writes either the body or, after the last failed
 * attempt, null to its stream. The get*Response methods hand those same streams to observers. The
 * repository is built in init, so the Retrofit service exists before any request.
 */
package com.jallania.android.timeline.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.jallania.Model.VehicleGpsState
import com.jallania.android.timeline.data.repository.TimelineRepository
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TimeLineViewModel : ViewModel() {

    lateinit var timelineRepository: TimelineRepository
    /**
     * Each stream is created once in init and is never replaced, so observers can register before
     * any request completes.
     */
    lateinit var mutableLiveData: MutableLiveData<List<VehicleGpsState>>
    lateinit var mutableNewLiveData: MutableLiveData<List<VehicleGpsState>>

    lateinit var mutableJumpLiveData: MutableLiveData<List<VehicleGpsState>>

    init {
        timelineRepository = TimelineRepository.getInstane()
        mutableLiveData = MutableLiveData()
        mutableNewLiveData = MutableLiveData()

        //for Jump in Timeline
        mutableJumpLiveData  = MutableLiveData()
    }

    /**
     * Returns at once; the outcome arrives later through mutableLiveData.
     */
    fun getOldTimeline(token: String, vehicleId: String, startTime: Long, limit: Int) {

        // The callback object captures this counter, so the original call and its clones share it:
        // with 2, at most two retries follow the first attempt.
        var retryCount = 2

        timelineRepository.getOldTimeline(token, vehicleId, startTime, limit).enqueue(object :
            Callback<List<VehicleGpsState>> {
            override fun onFailure(call: Call<List<VehicleGpsState>>, t: Throwable) {
                if (t is IOException) {
                    Log.i(
                        "timelineFalure",
                        "this is an actual network failure :( inform the user and possibly retry"
                    )
                    // A Retrofit Call runs only once, so the retry enqueues a clone with this same
                    // callback: up to three attempts in all, then null is posted as a failed reply
                    // posts it.
                    if (retryCount > 0) {
                        call.clone().enqueue(this)
                        // Each retry uses up one count, for example 2 → 1 → 0, so the third
                        // IOException posts null.
                        retryCount--
                    } else {
                        mutableLiveData.value = null
                    }

                } else {
                    // Non-network errors, such as a body that cannot be parsed, post nothing, so
                    // observers get no update.
                    Log.i("timelineFalure", "conversion issue! big problems :( " + t.message)
                }
            }

            override fun onResponse(
                call: Call<List<VehicleGpsState>>,
                response: Response<List<VehicleGpsState>>
            ) {

                // Retrofit gives a null body for non-2xx replies, so observers see null both for
                // HTTP errors and for exhausted retries.
                mutableLiveData.value = response.body()

            }

        })
    }

    /**
     * Follows the same flow as getOldTimeline against the newer endpoint, publishing to
     * mutableNewLiveData with its own retry counter.
     */
    fun getNewTimeline(token: String, vehicleId: String, startTime: Long, limit: Int){

        var retryCount = 2
        timelineRepository.getNewTimeline(token, vehicleId, startTime, limit).enqueue(object :
            Callback<List<VehicleGpsState>> {
            override fun onFailure(call: Call<List<VehicleGpsState>>, t: Throwable) {
                if (t is IOException) {
                    Log.i(
                        "NewtimelineFalure",
                        "this is an actual network failure :( inform the user and possibly retry"
                    )
                    if (retryCount > 0) {
                        call.clone().enqueue(this)
                        retryCount--
                    } else {
                        mutableNewLiveData.value = null
                    }

                } else {
                    Log.i("NewtimelineFalure", "conversion issue! big problems :( " + t.message)
                }
            }

            override fun onResponse(
                call: Call<List<VehicleGpsState>>,
                response: Response<List<VehicleGpsState>>
            ) {
                // setValue needs the main thread, which is where Retrofit's Android callbacks are
                // delivered.
                mutableNewLiveData.value = response.body()
            }

        })

    }

    fun getResponse():MutableLiveData<List<VehicleGpsState>>{
        return mutableLiveData
    }

    fun getNewResponse():MutableLiveData<List<VehicleGpsState>>{
        return mutableNewLiveData
    }

    fun getJumpDateResponse():MutableLiveData<List<VehicleGpsState>>{
        return mutableJumpLiveData
    }

    /**
     * Calls the older-timeline endpoint as getOldTimeline does, but posts to mutableJumpLiveData
     * so a calendar jump can be told apart from paging back.
     */
    fun getTimeLineWithJumpDate(token: String, vehicleId: String, startTime: Long, limit: Int){

        var retryCount = 2

        timelineRepository.getOldTimeline(token, vehicleId, startTime, limit).enqueue(object :
            Callback<List<VehicleGpsState>> {
            override fun onFailure(call: Call<List<VehicleGpsState>>, t: Throwable) {
                if (t is IOException) {
                    Log.i(
                        "timelineFalureJumpDate",
                        "this is an actual network failure :( inform the user and possibly retry"
                    )
                    if (retryCount > 0) {
                        call.clone().enqueue(this)
                        retryCount--
                    } else {
                        // A null here tells jump observers that all three attempts hit network
                        // errors.
                        mutableJumpLiveData.value = null
                    }

                } else {
                    Log.i("timelineFalureJumpDate", "conversion issue! big problems :( " + t.message)
                }
            }

            override fun onResponse(
                call: Call<List<VehicleGpsState>>,
                response: Response<List<VehicleGpsState>>
            ) {

                mutableJumpLiveData.value = response.body()

            }

        })
    }
}
