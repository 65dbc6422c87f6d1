/*
 * Binds cache entries to list rows that show each entry's trimmed name, its expiry date and its
 * size with unit. Rows are recycled through a holder stored in the view tag, and one Calendar and
 * one date format are reused for every row.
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
import com.elrinix.pco.api.organization.CacheEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CachedAudioFilesAdapter extends ArrayAdapter<CacheEntry>
{
    private LayoutInflater inflater;
    private List<CacheEntry> data;
    private Calendar calendar;
    private SimpleDateFormat accessedAtDateFormat;

    static class AttachmentHolder
    {
        TextView name;
        TextView expiresAt;
        TextView fileSize;
    }

    public CachedAudioFilesAdapter(Context context, int textViewResourceId, List<CacheEntry> objects) {
        super(context, textViewResourceId, objects);
        // The context must be an Activity, or this cast fails.
        inflater = ((Activity)context).getLayoutInflater();
        // Keeps the caller's list itself, so rows reflect the caller's edits once the adapter is
        // notified.
        data = objects;
        calendar = Calendar.getInstance();
        accessedAtDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AttachmentHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.cached_audio_files_list_item_detail, parent, false);
            holder = new AttachmentHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.expiresAt = (TextView) view.findViewById(R.id.expires_at);
            holder.fileSize = (TextView) view.findViewById(R.id.file_size);
            view.setTag(holder);
        } else {
            holder = (AttachmentHolder)view.getTag();
        }

        CacheEntry entry = data.get(position);
        holder.name.setText(entry.getEntryName().trim());
        // The expiry value is read as epoch milliseconds and formatted as year/month/day in the
        // default time zone, e.g. 0 becomes 1970/01/01 in UTC.
        calendar.setTimeInMillis(Long.valueOf(entry.getExpiresAt()));
        holder.expiresAt.setText(accessedAtDateFormat.format(calendar.getTime()));
        // For example, size 12 with unit MB reads as 12 MB.
        holder.fileSize.setText(entry.getSize() + " " + entry.getSizeUnit());
        return view;
    }
}
