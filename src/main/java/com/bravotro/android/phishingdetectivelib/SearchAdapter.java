/*
 * Adapter that binds a list of search results to rows of a given layout, one row per item. getView
 * inflates a row only when the list offers no recycled view, caches that row's TextViews in a
 * holder stored as the row's tag, then fills the added date, target, URL and verified date from
 * the item at that position. It reads the context, layout id and list that the ArrayList
 * constructor keeps.
 */
package com.bravotro.android.phishingdetectivelib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravotro.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter<SearchData> {

	    Context context;
	    int layoutResourceId;    
	    ArrayList<SearchData> data = null;


	    public SearchAdapter(Context context, int resource, int textViewResourceId, List<SearchData> objects) {
	    	
	    	super(context, resource, textViewResourceId, objects);
	    }

	    public SearchAdapter(Context context, int resource, int textViewResourceId, SearchData[] objects) {
	    	
	    	super(context, resource, textViewResourceId, objects);
	    }

	    public SearchAdapter(Context context, int resource, SearchData[] data) {
	       super(context, resource, data);
	    }


	    public SearchAdapter(Context context, int resource) {
	    	super(context, resource);
	  
	    }

	    public SearchAdapter(Context context, int resource, int textViewResourceId) {
	    	super(context, resource, textViewResourceId);
	    }

		/**
		 * The only constructor that stores the context, layout id and list that getView reads; the
		 * context must be an Activity, because getView casts it to get the inflater.
		 */
		public SearchAdapter(Context context, int resource, ArrayList<SearchData> data) {
	        super(context, resource, data);
	        this.layoutResourceId = resource;
	        this.context = context;
	        this.data=data;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        SearchDataHolder holder = null;
	        //reuse the recycled row when available, inflate only when needed
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent,false);

	            holder = new SearchDataHolder();
	            holder.txtAddedOn = (TextView)row.findViewById(R.id.textViewAddedOn);
	            holder.txtTarget = (TextView)row.findViewById(R.id.textViewTargetSearch);
	            holder.txtUrl = (TextView)row.findViewById(R.id.textViewUrl);
	            holder.txtVerifiedOn = (TextView)row.findViewById(R.id.textViewVerifiedOn);
	            holder.layout = (RelativeLayout) row.findViewById(R.id.relativeLayoutRowSearch);
	            

	            
	            // The tag lets later calls for a recycled row skip the findViewById lookups.
	            row.setTag(holder);
	        }
	        else
	        {
	            holder = (SearchDataHolder)row.getTag();
	        }

	       // Indexes the list kept in the field, which is the same object passed to the parent.
	       SearchData searchData = data.get(position);
	        // Both dates pass through TimeUtils.formateDate before their labels are prefixed.
	        holder.txtAddedOn.setText( "Added on: "+ TimeUtils. formateDate(searchData.addedOn));
	        holder.txtTarget.setText(searchData.targetName);
	        holder.txtUrl.setText(searchData.url);
	        holder.txtVerifiedOn.setText( "Verified on: "+ TimeUtils. formateDate(searchData.verifiedOn));
	        
	        // The details URL is kept on the holder, so it can be reached through the row's tag.
	        holder.detailsUrl=searchData.detailsUrl;
	        return row;
	    }

	    static class SearchDataHolder
	    {
	    String detailsUrl;
	    RelativeLayout layout;
	    TextView txtAddedOn;
	    TextView txtTarget;
	    TextView txtUrl;
	    TextView txtVerifiedOn;
	        
	    }
	}
