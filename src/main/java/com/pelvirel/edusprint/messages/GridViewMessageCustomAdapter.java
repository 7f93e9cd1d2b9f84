/*
 * Binds a list of student messages to grid rows and lets a search query mark matches without
 * removing any row. getView fills each row with the date, subject, content, a hidden id_path text
 * and a new-message badge, and hides the download icon when there is no attachment. The inner
 * filter only stores the query in prefixString, and publishing its result makes visible rows
 * rebind. getView then highlights the query in any content that contains it. The data list and
 * prefixString are the state shared between filtering and row binding.
 */
package com.pelvirel.edusprint.messages;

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

public class GridViewMessageCustomAdapter extends ArrayAdapter<MA_GetStudentMessengerResult> {

    Context context;
    /**
     * Holds the caller's list itself, not a copy. getCount and getView read only this list, so
     * ArrayAdapter's own storage stays empty.
     */
    List<MA_GetStudentMessengerResult> data = new ArrayList<>();
    MessageCustomFilter filter;
    /**
     * Last search text. The filter writes it and getView reads it; null or empty means no
     * highlighting.
     */
    String prefixString;
    public GridViewMessageCustomAdapter(Context context, int layoutResourceId, List<MA_GetStudentMessengerResult> listMessages) {
        // Passes 0 and ignores layoutResourceId, because rows come from grid_message_row, which
        // getView inflates itself.
        super(context, 0);
        this.context = context;
        this.data = listMessages;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter call goes through the same instance and updates
        // the same prefixString.
        if (filter == null) {
            filter = new MessageCustomFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if(row == null)
        {
            // The cast needs an Activity as context. Recycled rows skip inflation, which is why
            // every field below is set again for each position.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.grid_message_row, parent, false);
        }

        String MessageDate = data.get(position)._MessageDate;
        String filePath = data.get(position)._filePath;
        String MessageSubject = data.get(position)._MessageSubject;
        String MessageContent = data.get(position)._MessageContent;
        // These fields must be non-null strings because equals is called on them below. A missing
        // value is carried as the text "null".
        String id = data.get(position)._id;
        String Flag = data.get(position).Flag;

        TextView textViewDate = (TextView)row.findViewById(R.id.textViewDate);
        TextView textViewSubject = (TextView)row.findViewById(R.id.textViewSubject);
        TextView textViewMessage = (TextView)row.findViewById(R.id.textViewMessage);
        TextView textViewURL = (TextView)row.findViewById(R.id.textViewURL);
        TextView textCount = (TextView)row.findViewById(R.id.textCount);

        ImageView dwnimage = (ImageView) row.findViewById(R.id.downloadImage);

        textViewDate.setText(MessageDate);
        textViewSubject.setText(MessageSubject);
        // The id and file path are joined with an underscore into a hidden text so the activity's
        // click handler can split them apart again; id 42 with path docs/a.pdf gives
        // 42_docs/a.pdf.
        textViewURL.setText(id + "_" + filePath);

        // The text "null" and an empty string are both shown as a blank date.
        if(MessageDate.equals("null") || MessageDate.length() == 0 || MessageDate.isEmpty())
            textViewDate.setText("");

        if(MessageSubject.equals("null") || MessageSubject.length() == 0 || MessageSubject.isEmpty())
            textViewSubject.setText("");

        if(!MessageContent.equals("null") && MessageContent.length() != 0 && !MessageContent.isEmpty()) {
            // The HTML is reduced to plain text, and each $#$#$ marker becomes a line break.
            textViewMessage.setText(Html.fromHtml(MessageContent).toString().replace("$#$#$","\n"));
            textViewMessage.setVisibility(View.VISIBLE);
        }
        else
            textViewMessage.setVisibility(View.GONE);

        // Only the exact value New shows the unread badge.
        if(Flag.equals("New"))
            textCount.setVisibility(View.VISIBLE);
        else
            textCount.setVisibility(View.GONE);

        // A recycled row may have shown an attachment before, so both branches set the icon and
        // the link state.
        if(filePath.equals("null") || filePath.length() == 0 || filePath.isEmpty())
        {
            textViewDate.setBackgroundResource(0);
            textViewURL.setEnabled(false);
            textViewURL.setClickable(false);
            dwnimage.setVisibility(View.GONE);
        }
        else
        {
            dwnimage.setVisibility(View.VISIBLE);
            textViewURL.setEnabled(true);
            textViewURL.setClickable(true);
        }

        // Highlighting applies only when the content contains the query, ignoring case. It uses
        // the raw content with markers turned into line breaks but skips the HTML step. Otherwise
        // the text set above stays.
        if(prefixString!=null && prefixString.length()>0){
            String tempString=MessageContent.replace("$#$#$","\n");
            if(tempString.toLowerCase().contains(prefixString.toLowerCase())){
                textViewMessage.setText(new UtilityOperations().highlight(prefixString, tempString));
            }
        }

        return row;
    }

    private class MessageCustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Filter runs this on a worker thread. Nothing is removed; the query is only stored
            // for getView.
            prefixString=constraint.toString();

            results.values = data;
            results.count = data.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is the same list, so the count does not change. With a non-empty
            // list, notifyDataSetChanged makes visible rows rebind and pick up the new highlight;
            // an empty list invalidates the view instead.
            data = (List<MA_GetStudentMessengerResult>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
