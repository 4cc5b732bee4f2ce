/*
 * Lets a user create an organisation from a name, an id and a chosen type, then switch into it.
 * The spinner fills the shared orgDetail's type, and the add button fills its name and id before
 * handing it to OrgViewModel.createOrg. The create reply arrives through mutableLiveData. When it
 * reports a created organisation, its uuid is passed to switchOrg, whose result arrives through
 * mutableSwitchLiveData. A returned token is saved to both preference stores before DrawerActivity
 * opens and this activity finishes.
 */
package com.jallania.android.organisation.ui

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.jallania.android.DrawerActivity
import com.jallania.android.R
import com.jallania.android.auth.ui.LoginFragment
import com.jallania.android.organisation.model.Data
import com.jallania.android.organisation.model.OrgDetail
import com.jallania.android.organisation.viewmodel.OrgViewModel
import com.jallania.android.utils.requireView
import com.google.gson.JsonElement

class OrganisationFragment : Fragment() {
    lateinit var sharePreference : SharedPreferences
    lateinit var viewModel : OrgViewModel
    lateinit var sharedPrefRN : SharedPreferences
    lateinit var token : String
    lateinit var orgDetail : OrgDetail
    lateinit var progressDialog : ProgressDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A second, named store that receives the same token as the default preferences once a
        // switch succeeds.
        sharedPrefRN = activity!!.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE)
        sharePreference = PreferenceManager.getDefaultSharedPreferences(activity)
        viewModel = ViewModelProviders.of(this).get(OrgViewModel().javaClass)
        // A missing token becomes an empty string, which makes the add button's checks fail, so
        // nothing is sent.
        token = sharePreference.getString("token","")!!
        // Shared across the spinner listener and the add button, and sent whole to createOrg.
        orgDetail = OrgDetail()
        progressDialog = ProgressDialog(activity)
        return inflater.inflate(R.layout.organisation_activity,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val items = ArrayList<String>()
        // Index 0 is a placeholder. The listener ignores it, so type stays null until a real
        // option is picked.
        items.add("Select Type")
        items.add("FLEET OWNER")
        val adapter = ArrayAdapter(activity,R.layout.support_simple_spinner_dropdown_item,items)

        requireView().findViewById<Button>(R.id.btCancel).setOnClickListener{
            // commitNow runs the replacement at once rather than queueing it.
            fragmentManager?.beginTransaction()?.replace(R.id.container,LoginFragment.newInstance())?.commitNow()
        }
        requireView().findViewById<Button>(R.id.bt_add).setOnClickListener {
            // Every condition must hold, or the click does nothing and shows no message.
            if (requireView().findViewById<EditText>(R.id.etOrgName).text.toString().isNotEmpty()
                    && requireView().findViewById<EditText>(R.id.etOrgId).text.toString().isNotEmpty()
                    && orgDetail.type != null
                    && token.isNotEmpty()) {
                orgDetail.organisationName = requireView().findViewById<EditText>(R.id.etOrgName).text.toString().trim()
                orgDetail.orgId = requireView().findViewById<EditText>(R.id.etOrgId).text.toString().trim()
                // The reply arrives asynchronously through mutableLiveData, which closes or keeps
                // the dialog shown below.
                viewModel.createOrg(token,orgDetail)
                progressDialog.setMessage("Please Wait...")
                progressDialog.setCancelable(false)
                // The dialog cannot be cancelled. It is dismissed when the create reply leads to
                // no switch, or when the switch result arrives.
                progressDialog.show()
            }
        }
        val orgTypeSpinner = requireView().findViewById<Spinner>(R.id.org_spinner)
        orgTypeSpinner.adapter = adapter
        orgTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = parent?.getItemAtPosition(position)
                // Picking the placeholder again keeps any type set earlier.
                if (position > 0){
                    // e.g. "FLEET OWNER" becomes "FLEET_OWNER".
                    orgDetail.type = item.toString().replace(" ","_")
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        // A 200 response whose type contains "organisation.created" carries the new organisation's
        // uuid, which is then used to switch into it. Any other reply closes the progress dialog.
        viewModel.mutableLiveData.observe(this, Observer<JsonElement?> { createResponse ->
            val jsonObject = createResponse?.asJsonObject
            val status = jsonObject?.get("status")
            if (createResponse != null && status != null && status.asInt == 200){
                val eventType = createResponse.asJsonObject?.get("type")
                // toString gives the raw JSON text: quoted for a string, or "null" when the field
                // is absent. A substring test therefore matches the quoted value.
                if (eventType.toString().contains("organisation.created")) {
                    // The uuid sits in a nested object keyed by the same event name.
                    val orgUuid = createResponse.asJsonObject.get("organisation.created").asJsonObject.get("uuid").asString
                    if (!orgUuid.isNullOrEmpty()) {
                        viewModel.switchOrg(token, orgUuid)
                        // Returning skips the dismiss below, so the dialog stays up until the
                        // switch result arrives.
                        return@Observer
                    }
                }
            }
            progressDialog.dismiss()
        })

        viewModel.mutableSwitchLiveData.observe(this, Observer<Data?> {
            // Dismissed for every switch result, including a null one or one without a token.
            progressDialog.dismiss()
            if (it != null && it.token != null){
                // commit writes synchronously, so both stores hold the new token before
                // DrawerActivity starts.
                sharePreference.edit().putString("token", it.token).commit()
                sharedPrefRN.edit().putString("token", it.token).commit()
                val intent = Intent(activity, DrawerActivity::class.java)
                startActivity(intent)
                // Finishing removes this screen, so Back does not lead back to the form.
                activity?.finish()
            }
        })
    }
}
