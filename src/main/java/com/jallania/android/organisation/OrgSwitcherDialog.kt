/*
 * Builds a dialog that cannot be dismissed by back press or outside touch. It shows the signed-in
 * user and current organisation, and lets the user search organisations page by page, switch to
 * one, open account management or log out. Construction inflates the layout, wires the listeners
 * and registers LiveData observers on a ProfileViewModel scoped to the host FragmentActivity. Text
 * edits and scrolling to the bottom both call viewModel.search, and the shared newSearch and
 * loadComplete fields tell the search observer whether to replace the list or append a page.
 * Choosing an organisation calls switchOrg, whose observer stores the returned token and restarts
 * MainActivity; show() displays the dialog and fills the user header.
 */
package com.jallania.android.organisation

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jallania.android.MainActivity
import com.jallania.android.R
import com.jallania.android.constant.Constant
import com.jallania.android.dashboard.model.Data
import com.jallania.android.dashboard.ui.CropImageActivity
import com.jallania.android.dashboard.viewmodel.ProfileViewModel
import com.jallania.android.organisation.model.OrgDetail
import com.jallania.android.organisation.model.OrgDetailsResponse
import com.jallania.android.organisation.model.SearchResponse
import com.jallania.android.organisation.model.SwitchOrgResponse
import com.google.gson.Gson

/**
 * The context passed in must be a FragmentActivity, because init casts it to one and uses it as
 * the lifecycle owner for the ViewModel and the observers.
 */
class OrgSwitcherDialog(context: Context, token: String) {
    var context: Context = context
    lateinit var dialog: AlertDialog
    lateinit var editV_search_org: EditText
    lateinit var viewModel: ProfileViewModel
    lateinit var alertView: View
    lateinit var recyclerView: RecyclerView
    /**
     * 1 means the next search response builds a fresh adapter, 0 means it is appended to the
     * current one; text edits set 1 and scroll paging sets 0.
     */
    private var newSearch: Int = 1
    lateinit var token: String
    lateinit var tv_magnage_account: TextView
    var search_progress_view: ProgressBar
    lateinit var imgV_user_profile: ImageView
    lateinit var tv_user_name: TextView
    lateinit var tv_user_email: TextView
    /**
     * Set to false when a scroll page request goes out and back to true only when a response with
     * non-null data arrives, so scroll events in between send no requests.
     */
    var loadComplete = true
    var searchOrgAdapter: SearchOrgAdapter? = null
    lateinit var sharePreference: SharedPreferences
    lateinit var searchLayout: RelativeLayout
    lateinit var rl_user_name: RelativeLayout
    lateinit var sharedPrefRN: SharedPreferences

    init {
        this.token = token
        Log.i("OrgSwitcherDialog::::::", "Constructor call")
        val ctx = context as FragmentActivity
        alertView = LayoutInflater.from(context).inflate(R.layout.profile_alter, null)
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setView(alertView)
        // With cancel disabled, the close icon and manage account close the dialog by calling
        // cancel() themselves.
        dialogBuilder.setCancelable(false)
        dialog = dialogBuilder.create()

        editV_search_org = alertView.findViewById(R.id.search_org)
        tv_magnage_account = alertView.findViewById(R.id.tv_magnage_account)
        search_progress_view = alertView.findViewById(R.id.search_progress_view)
        imgV_user_profile = alertView.findViewById(R.id.imgV_alert_user_profile2)
        tv_user_email = alertView.findViewById(R.id.tv__alert_user_email2)
        tv_user_name = alertView.findViewById(R.id.tv_alert_user_name2)
        searchLayout = alertView.findViewById(R.id.relative_search)
        rl_user_name=alertView.findViewById(R.id.rl_user_name)
        recyclerView = alertView.findViewById(R.id.org_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Only the class is used for the lookup, so the ProfileViewModel built here is not kept;
        // the instance returned is the one held for the activity.
        viewModel = ViewModelProviders.of(ctx).get(ProfileViewModel().javaClass)
        sharePreference = PreferenceManager.getDefaultSharedPreferences(context)
        // The token is kept both here and in the default preferences, and logout and switching
        // update both stores.
        sharedPrefRN=context.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE)
        alertView.findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // Logout clears the token and module list, then starts MainActivity and finishes the
            // host activity.
            sharePreference.edit().remove("token").commit()
            sharePreference.edit().remove(Constant.MODULE_LIST).commit()

            sharedPrefRN.edit().remove("token").commit()
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
            (context as FragmentActivity).finish()
        }
        alertView.findViewById<ImageView>(R.id.imV_Close).setOnClickListener {
            dialog.cancel()
        }
        tv_magnage_account.setOnClickListener {
            dialog.cancel()
            val intent = Intent(context, CropImageActivity::class.java)
            context.startActivity(intent)
        }
        // The scroll listener and the text watcher both capture this local; scrolling increments
        // it and each text change resets it to 1.
        var pageNumber = 1
        // Load the next page once the list is scrolled to the bottom
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This is also true when the list is too short to scroll at all.
                if (!recyclerView.canScrollVertically(0)) {
                    // For example, after page 1 loads, reaching the bottom requests page 2 and
                    // sets loadComplete to false, so further bottom hits are ignored until page 2
                    // arrives.
                    if (loadComplete) {
                        search_progress_view.visibility = View.VISIBLE
                        pageNumber += 1
                        newSearch = 0
                        viewModel.search(
                            token,
                            "10",
                            editV_search_org.text.toString(),
                            pageNumber
                        )
                        loadComplete = false
                    }
                }
            }
        })
        editV_search_org.setOnClickListener {
            editV_search_org.isCursorVisible = true
            Log.i("editText", "Click by user")
        }
        editV_search_org.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                Log.i("afterTextChanged", editV_search_org.text.toString())

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every keystroke, so typing three characters sends three page-1 searches,
            // each with the full current text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Resetting newSearch makes the next search response build a new adapter instead
                // of being passed to DatasetChanged.
                newSearch = 1
                Log.i("onTextChanged", editV_search_org.text.toString())
                pageNumber = 1
                viewModel.search(token, "10", editV_search_org.text.toString(), 1)
                search_progress_view.visibility = View.VISIBLE
            }
        })
        observe(ctx)
    }

    fun show() {
        dialog.show()
        // Reads the user JSON saved under USER_OBJECT; a null parse result falls back to a default
        // Data().
        val jsonUser = sharePreference.getString(Constant.USER_OBJECT, "")
        // Nothing is stored until the drawer's profile request succeeds.
        val user = Gson().fromJson(jsonUser, Data::class.java) ?: Data()
        tv_user_name.text = user.name
        tv_user_email.text = user.email
        if (user.profileThumbnailString == null) {
            imgV_user_profile.setImageResource(R.drawable.defaultprofile)
        }
        else {
            // Strips only the JPEG and PNG data-URI prefixes so that Base64 gets the bare payload;
            // any other prefix is left in place.
            val base64Image =
                user.profileThumbnailString.toString().replace("data:image/jpeg;base64,", "").replace("data:image/png;base64,", "")
            // This changes only the local parsed object; nothing is written back to preferences.
            user.profileThumbnailString = base64Image
            val decodedBytes = Base64.decode(base64Image, Base64.DEFAULT)
            Glide.with(context).asBitmap().load(decodedBytes).into(imgV_user_profile)
        }
        // Widens the dialog window to full screen width after show(), with height following the
        // content.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun observe(ctx: FragmentActivity) {
        viewModel.getSearchResponse().observe(ctx, Observer<SearchResponse> { searchResponse ->
            Log.i("getSearch Res", "getSearchResponse is called")
            // A null response or null data only hides the progress bar and leaves loadComplete
            // unchanged.
            if (searchResponse != null && searchResponse.data != null) {
                search_progress_view.visibility = View.INVISIBLE
                // Responses to text searches build a new adapter. Pages asked for by scrolling go to
                // DatasetChanged on the existing one.
                if (newSearch == 1) {
                    searchOrgAdapter = SearchOrgAdapter(
                        token,
                        ctx,
                        searchResponse.data as ArrayList<OrgDetail>
                    ) { orgDetail: OrgDetail -> organisationClick(orgDetail) }
                    recyclerView.adapter = searchOrgAdapter
                }
                else {
                    // If no text search has built an adapter yet, searchOrgAdapter is null and the
                    // ?. call does nothing.
                    searchOrgAdapter?.DatasetChanged(searchResponse.data)
                }
                loadComplete = true
            } else
                search_progress_view.visibility = View.INVISIBLE
        })
        // Stores the returned token in both preference stores, drops the module list, then
        // dismisses the dialog and restarts MainActivity so the app reloads under the chosen
        // organisation.
        viewModel.getSwitchOrgResponse().observe(ctx, Observer<SwitchOrgResponse> { switchOrgResponse ->
            sharePreference.edit().putString(
                "token",
                switchOrgResponse?.data?.token
            ).apply()

            // commit() writes synchronously, so the second store already holds the new token
            // before the restart below.
            sharedPrefRN.edit().putString(
                "token",
                switchOrgResponse?.data?.token
            ).commit()

            sharePreference.edit().remove(Constant.MODULE_LIST).commit()
            dialog.dismiss()
            val intent = Intent(ctx, MainActivity::class.java)
            ctx.startActivity(intent)
            ctx.finish()
        })
        viewModel.getCurrentOrgResponse().observe(ctx, Observer<OrgDetailsResponse> { orgDetailsResponse ->
            alertView.findViewById<TextView>(R.id.tv__alert_org_name).text =
                orgDetailsResponse?.data?.organisationName ?: "N/A"
            alertView.findViewById<TextView>(R.id.tv_alert_org_id).text = orgDetailsResponse?.data?.orgId ?: "N/A"
            if (orgDetailsResponse?.data?.logoThumbnailString != null) {
                // Takes the text after the first comma of a data URI, for example
                // "data:image/png;base64,QUJD" gives "QUJD"; a value with no comma falls back to
                // an empty string.
                val base64Image = orgDetailsResponse?.data?.logoThumbnailString?.toString()?.split(",")?.getOrNull(1) ?: ""
                val decodedBytes = Base64.decode(base64Image, Base64.DEFAULT)
                val bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                alertView.findViewById<ImageView>(R.id.imgV_alert_list_org_profile).setImageBitmap(bmp)
            }
        })
    }

    /**
     * Clicks on entries with a null uuid are ignored; the switch uses the token currently in
     * default preferences, not the one passed to the constructor.
     */
    fun organisationClick(orgDetail: OrgDetail) {
        if (orgDetail.uuid != null) {
            viewModel.switchOrg(sharePreference.getString("token", null), orgDetail.uuid)
        }
    }

    /**
     * Stops any animation running on the search layout and makes the user name row visible.
     */
    fun endAnimation() {
        searchLayout.clearAnimation()
        rl_user_name.visibility=View.VISIBLE


    }
}
