/*
 * Adapter that shows one row per target with its name and active phishing count. getView reuses a
 * recycled row when one is given; otherwise it inflates the layout and caches the views in a
 * holder set as the row's tag, then writes the item at that position. It needs the context, layout
 * id and list kept by the ArrayList constructor.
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

import java.util.ArrayList;
import java.util.List;

public class TargetAdapter extends ArrayAdapter<TargetData> {

	    Context context;
	    int layoutResourceId;    
	    ArrayList<TargetData> data = null;


	    public TargetAdapter(Context context, int resource, int textViewResourceId, List<TargetData> objects) {
	    	
	    	super(context, resource, textViewResourceId, objects);
	    }

	    public TargetAdapter(Context context, int resource, int textViewResourceId, TargetData[] objects) {
	    	
	    	super(context, resource, textViewResourceId, objects);
	    }

	    public TargetAdapter(Context context, int resource, TargetData[] data) {
	       super(context, resource, data);
	    }


	    public TargetAdapter(Context context, int resource) {
	    	super(context, resource);
	  
	    }

		/**
		 * Stores what getView uses; the context must be an Activity, since getView casts it to
		 * reach the layout inflater.
		 */
		public TargetAdapter(Context context, int resource, ArrayList<TargetData> data) {
	        super(context, resource, data);
	        this.layoutResourceId = resource;
	        this.context = context;
	        this.data=data;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	       TargetDataHolder holder = null;
	        //reuse the recycled row when available, inflate only when needed
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent,false);

	            holder = new TargetDataHolder();
	            holder.txtTargetName = (TextView)row.findViewById(R.id.textViewTargetName);
	            holder.txtPhishNumber = (TextView)row.findViewById(R.id.textViewActivePhish);
	            holder.layout = (RelativeLayout) row.findViewById(R.id.relativeLayoutRow);
	            
	            // Stored as the tag so the else branch can recover the views without another
	            // lookup.
	            row.setTag(holder);
	        }
	        else
	        {
	            holder = (TargetDataHolder)row.getTag();
	        }

	       TargetData targetData = data.get(position);
	        holder.txtTargetName.setText(targetData.targetName);
	        // phishNumber is a string and is shown as it is, so "7" becomes "Active Phishing: 7".
	        holder.txtPhishNumber.setText("Active Phishing: " + targetData.phishNumber);

	        return row;
	    }

	    static class TargetDataHolder
	    {
	    RelativeLayout layout;
	    TextView txtTargetName;
	        TextView txtPhishNumber;
	    }
	}
