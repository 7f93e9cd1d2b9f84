/*
 * Binds circular rows into grid cells and supports search highlighting. The list given to the
 * constructor is kept in data, which getCount and getView read directly, while the superclass gets
 * no list. getFilter returns one CircularCustomFilter whose filtering only stores the typed text
 * in prefixString and republishes the same list. getView then highlights notice text that matches.
 * Each row also carries a hidden "<id>_<path>" text that the circular screen parses on click.
 */
package com.pelvirel.edusprint.circular;

import android.app.Activity;
import android.content.Context;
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

public class GridViewCircularCustomAdapter extends ArrayAdapter<MA_GetStudentCircularsResult> {
    Context context;
    List<MA_GetStudentCircularsResult> data = new ArrayList<>();
    String prefixString;
    CircularCustomFilter filter;
    public GridViewCircularCustomAdapter(Context context, int layoutResourceId, List<MA_GetStudentCircularsResult> listCirculars){
        super(context,0);
        this.context = context;
        this.data = listCirculars;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for every query.
        if(filter == null){
            filter = new CircularCustomFilter();
        }
        return filter;
    }

    // Keeps all rows; only records the search text so matches get highlighted
    private class CircularCustomFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Runs off the UI thread; the stored text takes effect only when getView redraws rows
            // after publishResults.
            prefixString = constraint.toString();
           results.values = data;
           results.count = data.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            data = (List<MA_GetStudentCircularsResult>) filterResults.values;
            // Since data is returned whole, the count is zero only when there are no circulars.
            if(filterResults.count > 0){
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }

               }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
       if(row == null)
        {
            // Requires the context to be an Activity, for its layout inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.grid_row, parent, false);
        }

        String NoticeDate = data.get(position)._NoticeDate;
        String Noticepath = data.get(position)._Noticepath;
        String Flag = data.get(position).Flag;
        String id = data.get(position)._id;
        String Notice = data.get(position)._Notice;
        TextView textViewTitle = (TextView)row.findViewById(R.id.textView1);
        TextView textViewLink = (TextView)row.findViewById(R.id.textViewLink);
        TextView textCount = (TextView)row.findViewById(R.id.textCount);
        TextView textViewURL = (TextView)row.findViewById(R.id.textViewURL);
        ImageView dwnimage = (ImageView)row.findViewById(R.id.downloadImage);
        textViewTitle.setText(NoticeDate);
        // Hidden carrier for the click handler: ID 42 with path x/docs/a.pdf gives
        // "42_x/docs/a.pdf".
        textViewURL.setText(id+"_"+Noticepath);
        textViewLink.setText(Notice);
        // The literal text "null" and empty values are shown blank.
        if(NoticeDate.equals("null") || NoticeDate.length()==0 || NoticeDate.isEmpty() ){
            textViewTitle.setText("");
        }
        if(Notice.equals("null") || Notice.length()==0 || Notice.isEmpty() ){
            textViewLink.setText("");
        }
        // Only a Flag of exactly "New" shows the textCount badge.
        if(Flag.equals("New")){
            textCount.setVisibility(View.VISIBLE);
        }
        else {
            textCount.setVisibility(View.GONE);
        }

        // Without a file path, the download icon is hidden, the link view is disabled and the
        // title's background is cleared.
        if(Noticepath.equals("null") || Noticepath.length()==0 || Noticepath.isEmpty()){
            textViewURL.setEnabled(false);
            textViewURL.setClickable(false);
            dwnimage.setVisibility(View.GONE);
            textViewTitle.setBackgroundResource(0);
        }
        else{
            dwnimage.setVisibility(View.VISIBLE);
            textViewURL.setEnabled(true);
            textViewURL.setClickable(true);
        }

        if (prefixString != null && prefixString.length() > 0)
        {
            // The text shown above, so a "null" notice stays blank.
            String str = textViewLink.getText().toString();
            // Matching ignores case, so typing "exam" matches "Exam Timetable"; the typed text and
            // the shown text then go to highlight.
            if (str.toLowerCase().contains(prefixString.toLowerCase()))
            {
                textViewLink.setText(new UtilityOperations().highlight(prefixString, str));
            }
        }

        return row;
    }

}
