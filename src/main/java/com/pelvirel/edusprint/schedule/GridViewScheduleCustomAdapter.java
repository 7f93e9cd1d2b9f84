/*
 * Displays schedule rows in a grid and highlights a search term in their titles. The filter does
 * not drop rows: performFiltering only saves the typed text in prefixString and hands back the
 * same list, and publishResults refreshes the grid so that getView can mark matches in each shown
 * title. getView also writes the row's id and file path, joined by an underscore, into
 * textViewURL, and the activity's click handler splits that text to build the download path.
 */
package com.pelvirel.edusprint.schedule;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.edusprint.R;
import com.pelvirel.edusprint.UtilityOperations;

import java.util.ArrayList;
import java.util.List;

public class GridViewScheduleCustomAdapter extends ArrayAdapter<MA_GetStudentScheduleResult>  {
	Context context;
	List<MA_GetStudentScheduleResult> data = new ArrayList<MA_GetStudentScheduleResult>();
	ScheduleCustomFilter filter;
	String prefixString;

	/**
	 * Rows come from data through the overridden getCount and getView, not from the base adapter's
	 * own storage, which is why 0 is passed as the resource.
	 */
	public GridViewScheduleCustomAdapter(Context context, int layoutResourceId,
			List<MA_GetStudentScheduleResult> listSchedule) {
		super(context, 0);
		this.context = context;
		this.data = listSchedule;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new ScheduleCustomFilter();
		return filter;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Casting context to Activity means the adapter must be built with an Activity
			// context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.grid_row, parent, false);
		}

		String ScheduleType = data.get(position)._ScheduleType;
		String Flag = data.get(position).Flag;
		String id = data.get(position)._id;
		String ScheduleTitle = data.get(position)._ScheduleTitle;
		String filePath = data.get(position)._filePath;
		
		TextView textView = (TextView) row.findViewById(R.id.textView1);
		TextView textViewLink = (TextView) row.findViewById(R.id.textViewLink);
		TextView textCount = (TextView) row.findViewById(R.id.textCount);
		TextView textViewURL = (TextView) row.findViewById(R.id.textViewURL);
		
		ImageView dwnimage = (ImageView) row.findViewById(R.id.downloadImage);

		textViewURL.setText(id + "_" + filePath);

		// A blank value may arrive as the literal text "null" as well as empty, so both count as
		// missing.
		if (!(ScheduleType.equals("null") || ScheduleType.length() == 0
				|| ScheduleType.isEmpty())) {
			textView.setText(ScheduleType);
		} else {
			textView.setText("");
		}
		if (!(ScheduleTitle.equals("null") || ScheduleTitle.length() == 0
				|| ScheduleTitle.isEmpty())) {
			// Html.fromHtml drops the markup, then each "$#$#$" marker becomes a line break.
			String strpl = Html.fromHtml(ScheduleTitle).toString();
			strpl = strpl.replace("$#$#$", "\n");
			textViewLink.setText(strpl);
			
		} else {
			textViewLink.setText("");
		}
		// Only rows flagged "New" show the textCount badge.
		if(Flag.equals("New"))
			textCount.setVisibility(View.VISIBLE);
		else
			textCount.setVisibility(View.GONE);
		
		
		// Only rows with a file show the download image and let textViewURL be clicked.
		if (!(filePath.equals("null") || filePath.length() == 0
				|| filePath.isEmpty())) {
			dwnimage.setVisibility(View.VISIBLE);
			textViewURL.setEnabled(true);
			textViewURL.setClickable(true);
		} else {
			textView.setBackgroundResource(0);
			textViewURL.setEnabled(false);
			textViewURL.setClickable(false);
			dwnimage.setVisibility(View.GONE);
		}
		//HIGHLIGHT TEXT SEARCHED
		if (prefixString != null && prefixString.length() > 0) {
			// The cleaned title shown above, not the raw one with its markup and markers.
			String sSourceString = textViewLink.getText().toString();
			// Matching ignores case; a title without a match keeps its plain text.
			if (sSourceString.toLowerCase().contains(prefixString.toLowerCase())) {
				textViewLink.setText(new UtilityOperations().highlight(prefixString, sSourceString));
				
			}
		}

		return row;
	}

	private class ScheduleCustomFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// This runs on the filter's worker thread; it only saves the query and returns the
			// full list unchanged.
			prefixString = constraint.toString();
			results.values = data;
			results.count = data.size();
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Count equals the list size, so notifyDataSetInvalidated runs only for an empty list;
			// either call redraws the grid, and getView then applies the new prefixString.
			data = (List<MA_GetStudentScheduleResult>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

}
