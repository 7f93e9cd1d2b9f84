/*
 * Binds fee records to grid rows and highlights search matches in each row's message text. The
 * adapter passes no items to ArrayAdapter; getCount and getView read its own data list instead.
 * getView also writes the hidden textViewURL as "id_path", which the activity's click handler
 * splits again. The filter stores the query in prefixString and publishes the same list, so every
 * row stays and getView adds the highlighting.
 */
package com.pelvirel.edusprint.fees;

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

public class GridViewFeesCustomAdapter extends ArrayAdapter<MA_GetStudentFeesResult> {
    Context context;

    MessageCustomFilter filter;
    String prefixString;
    List<MA_GetStudentFeesResult> data = new ArrayList<MA_GetStudentFeesResult>();

    public GridViewFeesCustomAdapter(Context context, int layoutResourceId, List<MA_GetStudentFeesResult> listFees) {
        // Resource 0 and no list are passed to super; getView inflates its own row layout and
        // getCount reads data.
        super(context, 0);
        this.context = context;
        this.data = listFees;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public Filter getFilter() {
        // The filter is created once on first request and reused after that.
        if (filter == null)
            filter = new MessageCustomFilter();

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // The context must be an Activity, because the inflater is taken from it.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.grid_message_row, parent, false);
        }

        String MessageDate = data.get(position)._MessageDate;
        String filePath = data.get(position)._filePath;
        String MessageSubject = data.get(position)._MessageSubject;
        String MessageContent = data.get(position)._MessageContent;
        String id = data.get(position)._id;
        String Flag = data.get(position).Flag;

        TextView textViewDate = (TextView) row.findViewById(R.id.textViewDate);
        TextView textViewSubject = (TextView) row.findViewById(R.id.textViewSubject);
        TextView textViewMessage = (TextView) row.findViewById(R.id.textViewMessage);
        TextView textViewURL = (TextView) row.findViewById(R.id.textViewURL);
        TextView textCount = (TextView) row.findViewById(R.id.textCount);
        ImageView dwnimage = (ImageView) row.findViewById(R.id.downloadImage);

        textViewDate.setText(MessageDate);
        textViewSubject.setText(MessageSubject);
        // For example, id "12" and path "x.pdf" give "12_x.pdf".
        textViewURL.setText(id + "_" + filePath);

        // The text "null" stored in a record is treated as empty.
        if (MessageDate.equals("null") || MessageDate.length() == 0 || MessageDate.isEmpty())
            textViewDate.setText("");

        if (MessageSubject.equals("null") || MessageSubject.length() == 0 || MessageSubject.isEmpty())
            textViewSubject.setText("");

        if (MessageContent.equals("null") || MessageContent.length() == 0 || MessageContent.isEmpty())
            textViewMessage.setVisibility(View.GONE);
        else {
            // "$#$#$" in stored content marks a line break.
            textViewMessage.setText(MessageContent.replace("$#$#$", "\n"));
            textViewMessage.setVisibility(View.VISIBLE);
        }

        // Only the Flag value "New" shows the count badge.
        if (Flag.equals("New")) {
            textCount.setVisibility(View.VISIBLE);
        } else {
            textCount.setVisibility(View.GONE);
        }

        // Rows without an attachment hide the download icon and disable the URL view.
        if (filePath.equals("null") || filePath.length() == 0 || filePath.isEmpty()) {
            textViewDate.setBackgroundResource(0);
            textViewURL.setEnabled(false);
            textViewURL.setClickable(false);
            dwnimage.setVisibility(View.GONE);
        } else {
            dwnimage.setVisibility(View.VISIBLE);
            textViewURL.setEnabled(true);
            textViewURL.setClickable(true);
        }

        // Highlighting applies only to a non-empty query found case-insensitively; for example,
        // query "fee" matches "Fee due".
        if (prefixString != null && prefixString.length() > 0) {
            String s = MessageContent.replace("$#$#$", "\n");
            if (s.toLowerCase().contains(prefixString.toLowerCase()))
                textViewMessage.setText(new UtilityOperations().highlight(prefixString, s));
        }
        return row;
    }

    private class MessageCustomFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Runs off the UI thread; the query is stored so the next getView pass can highlight
            // it.
            prefixString = constraint.toString();
            results.values =  data;
            results.count =  data.size();
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {

            data = (List<MA_GetStudentFeesResult>) results.values;

            // A count of zero invalidates the view; otherwise the rows are redrawn with the new
            // query.
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();

        }

    }
}
