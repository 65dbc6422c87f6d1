/*
 * Binds Song objects to rows of a sticky-header list, grouping rows under the upper-cased first
 * letter of each title, with digits collapsed to '#'. The backing list is the one the fragment
 * refills before calling notifyDataSetChanged. Each row has two alternative sections, title only
 * or title with last-scheduled dates, chosen per row from the viewLastScheduled flag and whether
 * the song has dates. Row and header views are recycled through holders kept in their view tags.
 */
package com.elrinix.musicstand.songs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AllSongsListAdapter extends ArrayAdapter<Song> implements StickyListHeadersAdapter {

    private int layoutResourceId;
    private List<Song> data;
    private LayoutInflater inflater;

    /**
     * Starts from the saved setting and changes only through updateViewLastScheduled.
     */
    private boolean viewLastScheduled;

    public AllSongsListAdapter(Context context, int layoutResourceId,
                               List<Song> data, SongsDataHelper songsDataHelper) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        // The context must be an Activity, or this cast throws.
        inflater = ((Activity) context).getLayoutInflater();

        viewLastScheduled = songsDataHelper.getSavedViewLastScheduled(context);
    }

    /**
     * Caches the row's view lookups; song and position are overwritten on every bind.
     */
    public static class SongHolder {
        Song song;
        int position;
        TextView title;
        TextView titleWithLastScheduledAt;
        TextView lastScheduledAt;
        View songContainer;
        View songTitleOnlySection;
        View songTitleWithLastScheduledAtSection;
        View divider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SongHolder holder;
        // Only a new row is inflated and searched; a recycled row reuses the holder from its tag.
        if (row == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new SongHolder();
            holder.songContainer = row;
            holder.songTitleOnlySection = row.findViewById(R.id.song_title_only_section);
            holder.title = row.findViewById(R.id.song_title);
            holder.songTitleWithLastScheduledAtSection = row.findViewById(R.id.song_title_with_last_scheduled_at_section);
            holder.titleWithLastScheduledAt = row.findViewById(R.id.song_title_with_last_scheduled_at);
            holder.lastScheduledAt = row.findViewById(R.id.last_scheduled_at);
            holder.divider = row.findViewById(R.id.divider);
            row.setTag(holder);
        } else {
            holder = (SongHolder) row.getTag();
        }

        holder.song = data.get(position);
        holder.title.setText(StringUtils.safeTrim(holder.song.getTitle()));
        holder.titleWithLastScheduledAt.setText(StringUtils.safeTrim(holder.song.getTitle()));

        // Dates appear only when the song has them and the setting is on; the other section is
        // made INVISIBLE rather than GONE, so it still takes its space.
        if (!TextUtils.isEmpty(holder.song.getLastScheduledShortDates()) && viewLastScheduled) {
            holder.lastScheduledAt.setText(holder.song.getLastScheduledShortDates());
            holder.lastScheduledAt.setVisibility(View.VISIBLE);
            holder.songTitleWithLastScheduledAtSection.setVisibility(View.VISIBLE);
            holder.songTitleOnlySection.setVisibility(View.INVISIBLE);
        } else {
            // Cleared so a recycled row does not keep an earlier song's dates.
            holder.lastScheduledAt.setText("");
            holder.songTitleWithLastScheduledAtSection.setVisibility(View.INVISIBLE);
            holder.songTitleOnlySection.setVisibility(View.VISIBLE);
        }

        // Every row but the last gets a divider.
        holder.divider.setVisibility(shouldShowDivider(position) ? View.VISIBLE : View.INVISIBLE);

        holder.position = position;

        return row;
    }

    /*******************
     *
     * Header Support
     *
     *******************/

    class HeaderViewHolder {
        TextView text;
    }

    private String getTitleFirstLetter(Song song) {
        // Null or empty titles give " ", so empty-titled songs share a blank header.
        return (song.getTitle() != null && song.getTitle().length() > 0) ?
                song.getTitle().subSequence(0, 1).toString() : " ";
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same id share one header. "amazing" gives 'A' (65), "10
        // Reasons" gives digit '1' mapped to '#' (35), and an empty title gives ' ' (32);
        // Locale.US keeps case mapping independent of the device locale.
        String title = getTitleFirstLetter(data.get(position));
        char headerChar = (title != null && !title.equals("") && title.length() > 0) ?
                title.toUpperCase(Locale.US).subSequence(0, 1).charAt(0) : ' ';
        return Character.isDigit(headerChar) ? '#' : headerChar;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.songs_header_row, parent, false);
            holder.text = convertView.findViewById(R.id.section_index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String title = getTitleFirstLetter(data.get(position));
        char headerChar = (title != null && !title.equals("") && title.length() > 0) ?
                title.toUpperCase(Locale.US).subSequence(0, 1).charAt(0) : ' ';


        // Same derivation as getHeaderId, so the header text always matches the id that groups its
        // rows.
        String headerString = Character.isDigit(headerChar) ? "#" : headerChar + "";
        holder.text.setText(headerString);

        return convertView;
    }

    /******************************
     *
     * Dividers between list items
     *
     ******************************/

    private boolean shouldShowDivider(int position) {
        // Only the last index returns false.
        return (position != data.size() - 1);
    }

    public void updateViewLastScheduled(boolean viewLastScheduled) {
        // Redraws only when the value actually changes.
        if (viewLastScheduled != this.viewLastScheduled) {
            this.viewLastScheduled = viewLastScheduled;
            super.notifyDataSetChanged();
        }
    }



}
