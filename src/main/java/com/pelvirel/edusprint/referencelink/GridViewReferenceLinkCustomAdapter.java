/*
 * Binds reference-link records to grid rows, reading the list passed in rather than ArrayAdapter's
 * own storage, which stays empty. The filter keeps every row: it stores the typed text in
 * prefixString and republishes the same list, and getView then highlights that text inside
 * matching subjects. Each row also gets the link target as text in a hidden view, which
 * ReferenceLinkDetails reads back when a row is tapped.
 */
package com.pelvirel.edusprint.referencelink;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.edusprint.R;
import com.pelvirel.edusprint.UtilityOperations;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GridViewReferenceLinkCustomAdapter extends ArrayAdapter<MA_GetReferenceLinkResult> {
	Context context;
	List<MA_GetReferenceLinkResult> data = new ArrayList<MA_GetReferenceLinkResult>();
	String prefixString;
	ReferenceLinkCustomFilter filter;
	public GridViewReferenceLinkCustomAdapter(Context context, int layoutResourceId,
			List<MA_GetReferenceLinkResult> listReferenceLinks) {
		// Passing 0 and no list leaves the base adapter empty; getCount and getView work on data
		// instead.
		super(context, 0);
		this.context = context;
		data = listReferenceLinks;
	}

	@Override
	public int getCount() {
		
		return data.size();
	
	}
	
	
	   @Override
	   public  Filter getFilter() {
	      // Created once and reused, so every filter run writes the same prefixString.
	      if (filter == null){
	         filter = new ReferenceLinkCustomFilter();
	      }
	      return filter;
	   }
	   
	   private class ReferenceLinkCustomFilter extends Filter
	   {
	      /**
	       * Runs on the filter's worker thread; prefixString is set here and read by getView on
	       * the UI thread once publishResults has run.
	       */
	      @Override
	      protected FilterResults performFiltering(CharSequence constraint) {
	          FilterResults results = new FilterResults();

	          // The data set is kept whole; the prefix is only used to highlight matches
	          prefixString = constraint.toString();
	          results.values = data;
	          results.count = data.size();

	          return results;
	      }

	      /**
	       * Runs on the UI thread; data is swapped in both branches, but an empty result
	       * invalidates the grid instead of just refreshing it.
	       */
	      @Override
	      protected void publishResults(CharSequence constraint, FilterResults results) {
	          //results.count can be 0, so add as needed in here
	          if (results.count > 0) {
	        	  data=(List<MA_GetReferenceLinkResult>) results.values;
	              notifyDataSetChanged();
	          }
	          else
	          {
	        	  data=(List<MA_GetReferenceLinkResult>) results.values;
	              notifyDataSetInvalidated();
	          }
	      }

	   }// class end..

	   /**
	    * Every row reports id 0; the tap handler in ReferenceLinkDetails ignores the id and reads
	    * the row's views.
	    */
	   @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// A recycled row keeps its old state, so every view below is set on each call, not only
		// after inflating.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.grid_reference_link_row, parent, false);
		}
		 
		// Fields must be non-null; the checks below treat the literal text "null" or an empty
		// string as missing.
		String LinkDate =data.get(position)._LinkDate;
		String LinkSubject =data.get(position)._LinkSubject;
		String LinkURL =data.get(position)._LinkURL;		
		String LinkDescription =data.get(position)._LinkDescription;
		String Flag=data.get(position).Flag;
		SimpleDateFormat oldformatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		TextView textViewDate = (TextView) row.findViewById(R.id.textViewDate);
		TextView textViewSubject = (TextView) row.findViewById(R.id.textViewSubject);
		TextView textViewMessage = (TextView) row.findViewById(R.id.textViewMessage);
		TextView textCount = (TextView) row.findViewById(R.id.textCount);
		TextView textViewURL = (TextView) row.findViewById(R.id.textViewURL);
		ImageView dwnimage =(ImageView)row.findViewById(R.id.downloadImage);
		
		
		// Only the first ten characters are parsed as yyyy-MM-dd and rewritten as dd/MM/yyyy,
		// dropping any time part; a shorter or unparsable value throws inside the try and leaves
		// the date blank.
		if(!LinkDate.equals("null") && LinkDate.length() != 0 && !LinkDate.isEmpty())
		{
			try{
			textViewDate.setText(formatter.format(oldformatter.parse(LinkDate.substring(0,10))));
			}
			catch(Exception e)
			{textViewDate.setText("");
				e.printStackTrace();
			}
		}
		else
		{
		textViewDate.setText("");
		}
     	if(!LinkURL.equals("null") && LinkURL.length() != 0 && !LinkURL.isEmpty())
		{
     		// Extract the link target from an HTML anchor
     		if(LinkURL.toLowerCase().contains("href"))
     		{
     			try{
     				// Skips "href=" and its opening quote (6 chars) and stops at the next quote:
     				// in <a href="abc">, "href=" is at index 3, so start is 9 and the quote at 12
     				// yields abc. Offsets come from a lower-cased copy, but the text is cut from
     				// the original, keeping its case.
     				int startindex = LinkURL.toLowerCase().indexOf("href=") + 6;
     				int endindex = LinkURL.toLowerCase().indexOf("\"", LinkURL.toLowerCase().indexOf("href=") + 7);
     				textViewURL.setText(LinkURL.substring(startindex, endindex));
     			}
     			catch(Exception ex){
     				textViewURL.setText("");
     				ex.printStackTrace();
     			}
     		}
     		else
     		{
			textViewURL.setText(LinkURL);
     		}
		}
		else
		{
		textViewURL.setText("");
		}
     	
		textViewSubject.setText(LinkSubject);
        if(!LinkDescription.equals("null")){
        // The marker "$#$#$" becomes a line break.
        textViewMessage.setText(LinkDescription.replace("$#$#$", "\n"));
        textViewMessage.setVisibility(View.VISIBLE);
        }
        else
        {
        textViewMessage.setVisibility(View.GONE);
        }
		
        // Hidden on every row yet still holding its text, because the tap handler reads the link
        // from it.
        textViewURL.setVisibility(View.GONE);
        dwnimage.setVisibility(View.GONE);
        textViewSubject.setTextColor(Color.BLUE);
	         if(!LinkSubject.equals("null") && LinkSubject.length() != 0 && !LinkSubject.isEmpty())
	        {
	        	textViewSubject.setEnabled(true);
	        }
	        else
	        {
	        	textViewSubject.setEnabled(false);
	        }
	        	
		// Only the exact value "New" shows the textCount view.
		if (Flag.equals("New")) {
			textCount.setVisibility(View.VISIBLE);
		}
		else {
			textCount.setVisibility(View.GONE);
		}

	     if(!LinkURL.equals("null") && LinkURL.length() != 0 && !LinkURL.isEmpty())
	     {
	    	 textViewURL.setEnabled(true);
	    	 textViewURL.setClickable(true);
	     }
	     else
	     {
	    	 textViewURL.setEnabled(false);
	    	 textViewURL.setClickable(false);
	    	 textViewSubject.setBackgroundResource(0);
	     }
	     // Subject text was reset above, so a recycled row loses stale highlighting when the query
	     // no longer matches; the match ignores case.
	     if(prefixString!=null && prefixString.length()>0)
	     {
	    	 String fullstring= LinkSubject;
	    	 if(fullstring.toLowerCase().contains(prefixString.toLowerCase()))
	    	 {
	    	   textViewSubject.setText(new UtilityOperations().highlight(prefixString,fullstring));
	    	 }
	     }	
		
		return row;

	}

}
