/*
 * Shows a list of organisations in a RecyclerView, each row with its name, id and a logo fetched
 * with the user's bearer token, and passes row taps to the caller. Rows come straight from the
 * searchResult list given at construction. One item layout is inflated per holder, and each row is
 * rebound as it scrolls into view. DatasetChanged appends further results to that same list and
 * redraws every row. Each bind starts a new image request and sets a new click handler, replacing
 * those left by the row's previous organisation.
 */
package com.jallania.android.organisation

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jallania.android.R
import com.jallania.android.organisation.model.OrgDetail

/**
 * searchResult is held by reference, so DatasetChanged changes the caller's ArrayList as well.
 */
class SearchOrgAdapter( var tokenString:String,var context:Context,var searchResult: ArrayList<OrgDetail>,val clickListner:(OrgDetail)->Unit)
    :RecyclerView.Adapter<SearchOrgAdapter.SearchViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SearchOrgAdapter.SearchViewHolder {
        var view=LayoutInflater.from(viewGroup.context).inflate(R.layout.org_list_view_item,viewGroup,false)
        return SearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return searchResult.size
    }

    override fun onBindViewHolder(viewHolder: SearchOrgAdapter.SearchViewHolder, pos: Int) {
     // pos comes from getItemCount, so it stays within searchResult's bounds only while that list
     // changes through DatasetChanged, which notifies the view.
     viewHolder.bind(searchResult.get(pos),clickListner)
    }

   inner class SearchViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        fun bind(orgDetail: OrgDetail,clickListner: (OrgDetail) -> Unit) {
            Log.i("inside bind::","Search view Holder")
            itemView.findViewById<TextView>(R.id.tv_list_org_name).text=orgDetail.organisationName
            itemView.findViewById<TextView>(R.id.tv_list_org_id).text =orgDetail.orgId

            // The logo endpoint requires the user's bearer token
            var glideURL=GlideUrl(System.getProperty("jallania.backend", "https://apis.orgapp.example/") + "organisations/v1/logo/"+orgDetail.uuid,LazyHeaders.Builder()
                .addHeader("Authorization","Bearer "+tokenString).build())
            // The logo URL is the jallania.backend system property, or its fallback, followed by
            // organisations/v1/logo/ and the uuid. For a uuid abc, it ends in
            // organisations/v1/logo/abc. The placeholder shows until the image arrives. Both
            // callbacks return false, so Glide still puts the result or failure into the ImageView
            // itself; the listener only logs.
            Glide.with(context).load(glideURL).placeholder(R.drawable.fretronlogo).listener(object:RequestListener<Drawable>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.i("onLoadFailed","load failed for OrgName "+orgDetail.organisationName)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.i("onResourceReady","load successfull for OrgName "+orgDetail.organisationName)
                    return false
                }
            }).into(itemView.findViewById<ImageView>(R.id.imgV_list_org_profile))

            // The click handler captures this bind's orgDetail, so a recycled row reports the
            // organisation it now shows.
            itemView.setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    clickListner.invoke(orgDetail)
                }
            })
       }
    }
    /**
     * Appends rather than replaces, so passing the same results twice shows each one twice. An
     * empty list only triggers a full redraw.
     */
    fun  DatasetChanged(searchResult: List<OrgDetail>)
    {
        this.searchResult.addAll(searchResult)
        notifyDataSetChanged()
    }
}
