/*
 * Binds attachments to list rows that show each trimmed filename, its download date and its size
 * in kilobytes. Rows are recycled through a holder kept in the view tag, and one Calendar and one
 * date format serve every row.
 */
package com.elrinix.musicstand.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.Attachment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CachedPdfFilesAdapter extends ArrayAdapter<Attachment>
{
    private LayoutInflater inflater;
    private List<Attachment> data;
    private Calendar calendar;
    private SimpleDateFormat downloadedAtDateFormat;

    static class AttachmentHolder
    {
        TextView filename;
        TextView downloadedDate;
        TextView fileSize;
    }

    public CachedPdfFilesAdapter(Context context, int textViewResourceId, List<Attachment> objects) {
        super(context, textViewResourceId, objects);
        // The context must be an Activity, or this cast fails.
        inflater = ((Activity)context).getLayoutInflater();
        // Holds the caller's list itself, so rows reflect the caller's edits once the adapter is
        // notified.
        data = objects;
        calendar = Calendar.getInstance();
        downloadedAtDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AttachmentHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.cached_pdf_files_list_item_detail, parent, false);
            holder = new AttachmentHolder();
            holder.filename = (TextView) view.findViewById(R.id.filename);
            holder.downloadedDate = (TextView) view.findViewById(R.id.downloaded_date);
            holder.fileSize = (TextView) view.findViewById(R.id.file_size);
            view.setTag(holder);
        } else {
            holder = (AttachmentHolder)view.getTag();
        }

        Attachment attachment = data.get(position);
        holder.filename.setText(attachment.getFilename().trim());
        // The download time is read as epoch milliseconds and formatted as year/month/day in the
        // default time zone, e.g. 0 becomes 1970/01/01 in UTC.
        calendar.setTimeInMillis(Long.valueOf(attachment.getDownloadedAt()));
        holder.downloadedDate.setText(downloadedAtDateFormat.format(calendar.getTime()));
        // The size is shown with a fixed KB label, e.g. 250 reads as 250 KB.
        holder.fileSize.setText(attachment.getSize() + " KB");
        return view;
    }
}
