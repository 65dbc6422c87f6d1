/*
 * Drives a sort popup anchored to a header view. It reads the saved sort direction, sort-by code
 * and show-last-scheduled flag from SongsDataHelper, turns them into a flat list of popup rows,
 * and hands that list plus three click listeners to SongsSortPopupListAdapter. When a row is
 * tapped, the matching listener compares the tapped code with the saved one, updates the direction
 * icon, rebuilds and swaps the row list, persists the new codes and posts SongsSortEvent or
 * SongsViewEvent on the bus. The settings saved in SongsDataHelper are the shared state every step
 * reads back, so each listener queries them again instead of keeping copies. Below API 24 the
 * direction icon is two static views; from API 24 it is one animated view.
 */
package com.elrinix.musicstand.songs.sorting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SongsSortHelper {

    /**
     * Row type codes run from 0 to 4 and are stored in SongsSortPopupItem.type. The adapter
     * collapses every non-header code to the ITEM type, so only 0 and 1 ever reach the ListView as
     * view types.
     */
    public static int SONGS_SORT_POPUP_ITEM_HEADER_TYPE = 0;
    public static int SONGS_SORT_POPUP_ITEM_ITEM_TYPE = SONGS_SORT_POPUP_ITEM_HEADER_TYPE + 1;
    public static int SONGS_SORT_POPUP_ITEM_SORT_DIRECTION_TYPE = SONGS_SORT_POPUP_ITEM_ITEM_TYPE + 1;
    public static int SONGS_SORT_POPUP_ITEM_SORT_BY_TYPE = SONGS_SORT_POPUP_ITEM_SORT_DIRECTION_TYPE + 1;
    public static int SONGS_SORT_POPUP_ITEM_VIEW_LAST_SCHEDULED_TYPE = SONGS_SORT_POPUP_ITEM_SORT_BY_TYPE + 1;

    /**
     * Used for resources and drawables, and passed to every SongsDataHelper read and write.
     */
    private Context context;

    private View sortByHeader;
    /**
     * Below API 24 the direction is shown by which of these two is visible. INVISIBLE rather than
     * GONE keeps the hidden icon's space in the header.
     */
    private View sortByIcon;
    private View sortByIconReverse;
    // supports API 24+
    private ImageView sortByIconAnimated;
    /**
     * These are created only in the API 24+ branch of initializeViews, so they stay null below it,
     * where updateSortByIcon never reads them.
     */
    private AnimatedVectorDrawableCompat startToEnd;
    private AnimatedVectorDrawableCompat endToStart;

    private ListPopupWindow listPopupWindow;
    private SongsSortPopupListAdapter songsSortPopupListAdapter;

    private SongsDataHelper songsDataHelper;

    /**
     * Preconditions: sortByHeader must contain views with the ids sort_by_icon,
     * sort_by_icon_reverse and sort_by_icon_animated. The three listener fields are set by their
     * field initializers before this body runs, so they are non-null when initializeViews hands
     * them to the adapter.
     */
    public SongsSortHelper(Context context, View sortByHeader, SongsDataHelper songsDataHelper) {
        this.context = context;
        this.sortByHeader = sortByHeader;
        this.songsDataHelper = songsDataHelper;

        initializeViews();
    }

    private void initializeViews() {

        // The handler reads listPopupWindow only when tapped, which is after initializeViews has
        // created it below.
        sortByHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listPopupWindow.show();
                // The popup's ListView exists only after show(), so the background and zero
                // divider height are applied on every opening. Rows draw their own dividers
                // instead.
                if (listPopupWindow.getListView() != null) {
                    listPopupWindow.getListView().setBackgroundResource(R.color.ms_navigation_section_linked_accounts_list_background_color);
                    listPopupWindow.getListView().setDividerHeight(0);
                }
            }
        });
        sortByIcon = ViewUtils.findById(sortByHeader, R.id.sort_by_icon);
        sortByIconReverse = ViewUtils.findById(sortByHeader, R.id.sort_by_icon_reverse);
        sortByIconAnimated = (ImageView) ViewUtils.findById(sortByHeader, R.id.sort_by_icon_animated);

        // Saved values are read once here, for the first rows and the initial icon; later changes
        // arrive through the click listeners.
        int sortDirectionValue = songsDataHelper.getSavedSortDirectionValue(context);
        int sortByValue = songsDataHelper.getSavedSortByValue(context);
        boolean viewLastScheduled = songsDataHelper.getSavedViewLastScheduled(context);

        listPopupWindow = new ListPopupWindow(context);
        songsSortPopupListAdapter = new SongsSortPopupListAdapter(context,
                generateSortAdapterData(context, sortDirectionValue, sortByValue, viewLastScheduled),
                sortDirectionOnClickListener, sortByOnClickListener, viewLastScheduledOnClickListener);

        listPopupWindow.setAdapter(songsSortPopupListAdapter);

        listPopupWindow.setAnchorView(sortByHeader);

        listPopupWindow.setModal(true);

        listPopupWindow.setDropDownGravity(Gravity.RIGHT);

        // setContentWidth takes whole pixels, so the dimension is rounded.
        listPopupWindow.setContentWidth(Math.round(context.getResources().getDimension(R.dimen.sort_popup_width)));

        // Below API 24, direction 1 shows the reverse icon and any other value the normal one.
        // From API 24, direction 1 shows the static start drawable and any other value the end
        // drawable.
        if (!AndroidRuntimeUtils.hasN()) {
            sortByIconAnimated.setVisibility(View.GONE);
            if (sortDirectionValue == 1) {
                sortByIcon.setVisibility(View.INVISIBLE);
                sortByIconReverse.setVisibility(View.VISIBLE);
            } else {
                sortByIcon.setVisibility(View.VISIBLE);
                sortByIconReverse.setVisibility(View.INVISIBLE);
            }
        } else {
            startToEnd = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_start_to_end);
            endToStart = AnimatedVectorDrawableCompat.create(context, R.drawable.avd_sort_direction_end_to_start);
            sortByIconAnimated.setVisibility(View.VISIBLE);
            if (sortDirectionValue == 1) {
                sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_start));
            } else {
                sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
            }
            sortByIcon.setVisibility(View.GONE);
            sortByIconReverse.setVisibility(View.GONE);
        }
    }

    /**
     * The second argument is the direction that was saved before the change; both callers pass it.
     * On API 24+ an animation plays only when that value differs from the new direction: (0, 1)
     * plays startToEnd and (1, 0) plays endToStart, while (0, 0) or (1, 1) set the static end or
     * start drawable. Below API 24 the second argument is ignored.
     */
    private void updateSortByIcon(int sortDirectionValue, int sortByValue) {
        if (sortDirectionValue == 0) {
            if (!AndroidRuntimeUtils.hasN()) {
                sortByIcon.setVisibility(View.VISIBLE);
                sortByIconReverse.setVisibility(View.INVISIBLE);
            } else {
                if (sortByValue == 1) {
                    final AnimatedVectorDrawableCompat v = startToEnd;
                    sortByIconAnimated.setImageDrawable(v);
                    v.start();
                } else {
                    sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_end));
                }
            }
        } else {
            if (!AndroidRuntimeUtils.hasN()) {
                sortByIcon.setVisibility(View.INVISIBLE);
                sortByIconReverse.setVisibility(View.VISIBLE);
            } else {
                if (sortByValue == 0) {
                    final AnimatedVectorDrawableCompat v = endToStart;
                    sortByIconAnimated.setImageDrawable(v);
                    v.start();
                } else {
                    sortByIconAnimated.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_direction_start));
                }
            }
        }
    }

    private void updateAdapterData(List<SongsSortPopupItem> sortData) {
        songsSortPopupListAdapter.updateData(sortData);
    }

    /**
     * Dismisses the popup only if it is open; the host calls this when the header goes away.
     */
    public void cleanup() {
        if (listPopupWindow != null && listPopupWindow.isShowing()) {
            listPopupWindow.dismiss();
        }
    }

    /**
     * Both codes are written every time; callers pass the already saved value for whichever one
     * did not change.
     */
    private void saveSortCode(int sortDirection, int sortBy) {
        songsDataHelper.saveSortDirectionCode(sortDirection, context);
        songsDataHelper.saveSortByCode(sortBy, context);
    }

    /**
     * Builds eight rows in a fixed order: sort-by header, title (code 0), last scheduled (code 1),
     * direction header, ascending (0), descending (1), view header and the last-scheduled toggle.
     * Headers and the toggle carry code -1. A row is checked when its code equals the given value.
     * For example, with sortByValue 1 and sortDirectionValue 0, last scheduled and ascending are
     * checked, plus the toggle when viewLastScheduled is true.
     */
    private List<SongsSortPopupItem> generateSortAdapterData(Context context,
                                                             int sortDirectionValue,
                                                             int sortByValue,
                                                             boolean viewLastScheduled) {
        List<SongsSortPopupItem> sortAdapterData = new ArrayList<>();

        sortAdapterData.add(new SongsSortPopupItem(
                -1,
                context.getResources().getString(R.string.sort_popup_sort_by_header_text),
                false,
                SONGS_SORT_POPUP_ITEM_HEADER_TYPE));

        sortAdapterData.add(new SongsSortPopupItem(
                0,
                context.getResources().getString(R.string.sort_popup_sort_by_title_text),
                sortByValue == 0,
                SONGS_SORT_POPUP_ITEM_SORT_BY_TYPE));
        sortAdapterData.add(new SongsSortPopupItem(
                1,
                context.getResources().getString(R.string.sort_popup_sort_by_last_scheduled_text),
                sortByValue == 1,
                SONGS_SORT_POPUP_ITEM_SORT_BY_TYPE));

        sortAdapterData.add(new SongsSortPopupItem(
                -1,
                context.getResources().getString(R.string.sort_popup_sort_direction_header_text),
                false,
                SONGS_SORT_POPUP_ITEM_HEADER_TYPE));

        sortAdapterData.add(new SongsSortPopupItem(
                0,
                context.getResources().getString(R.string.sort_popup_sort_direction_ascending_text),
                sortDirectionValue == 0,
                SONGS_SORT_POPUP_ITEM_SORT_DIRECTION_TYPE));
        sortAdapterData.add(new SongsSortPopupItem(
                1,
                context.getResources().getString(R.string.sort_popup_sort_direction_descending_text),
                sortDirectionValue == 1,
                SONGS_SORT_POPUP_ITEM_SORT_DIRECTION_TYPE));

        sortAdapterData.add(new SongsSortPopupItem(
                -1,
                context.getResources().getString(R.string.sort_popup_view_header_text),
                false,
                SONGS_SORT_POPUP_ITEM_HEADER_TYPE));

        sortAdapterData.add(new SongsSortPopupItem(
                -1,
                context.getResources().getString(R.string.sort_popup_view_last_scheduled_date_text),
                viewLastScheduled,
                SONGS_SORT_POPUP_ITEM_VIEW_LAST_SCHEDULED_TYPE));

        return sortAdapterData;
    }

    /**
     * Handles a tap on a direction row. The position tag set by the adapter selects the row, and
     * nothing happens when the tapped direction is already saved. The icon update and the row
     * rebuild run before saveSortCode because they read the old saved direction, which that call
     * overwrites. The saved sort-by value is passed through unchanged.
     */
    private View.OnClickListener sortDirectionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag(R.id.SORT_POSITION_TAG_KEY);
            SongsSortPopupItem item = (SongsSortPopupItem) songsSortPopupListAdapter.getItem(position);
            int newSortDirectionCode = item.sortCode;
            if (newSortDirectionCode != songsDataHelper.getSavedSortDirectionValue(context)) {
                updateSortByIcon(newSortDirectionCode,
                        songsDataHelper.getSavedSortDirectionValue(context));
                updateAdapterData(generateSortAdapterData(context, newSortDirectionCode,
                        songsDataHelper.getSavedSortByValue(context),
                        songsDataHelper.getSavedViewLastScheduled(context)));
                saveSortCode(newSortDirectionCode,
                        songsDataHelper.getSavedSortByValue(context));
                BusProvider.getInstance().post(new SongsSortEvent());
            }
        }
    };


    /**
     * Handles a tap on a sort-by row and is ignored when that code is already saved. Choosing code
     * 1 also turns on the last-scheduled view, posting SongsViewEvent only if it was off. It also
     * forces direction 1 and saves it at once, so the rebuilt rows and saveSortCode below read 1.
     * Example: with saved sort-by 0, direction 0 and view off, tapping code 1 saves view true,
     * animates the icon with (1, 0), saves direction 1, then saves sort-by 1 and posts
     * SongsSortEvent. Choosing code 0 changes nothing else.
     */
    private View.OnClickListener sortByOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag(R.id.SORT_POSITION_TAG_KEY);
            SongsSortPopupItem item = (SongsSortPopupItem) songsSortPopupListAdapter.getItem(position);
            int newSortByCode = item.sortCode;
            if (newSortByCode != songsDataHelper.getSavedSortByValue(context)) {
                if (newSortByCode == 1) {
                    if (!songsDataHelper.getSavedViewLastScheduled(context)) {
                        songsDataHelper.saveViewLastScheduled(true, context);
                        BusProvider.getInstance().post(new SongsViewEvent());
                    }
                    if (1 != songsDataHelper.getSavedSortDirectionValue(context)) {
                        updateSortByIcon(1,
                                songsDataHelper.getSavedSortDirectionValue(context));
                        songsDataHelper.saveSortDirectionCode(1, context);
                    }
                }
                updateAdapterData(generateSortAdapterData(context,
                        songsDataHelper.getSavedSortDirectionValue(context),
                        newSortByCode,
                        songsDataHelper.getSavedViewLastScheduled(context)));
                saveSortCode(songsDataHelper.getSavedSortDirectionValue(context),
                        newSortByCode);
                BusProvider.getInstance().post(new SongsSortEvent());
            }
        }
    };

    /**
     * Flips the saved flag, rebuilds the rows from the saved values and posts SongsViewEvent on
     * every tap. Sort codes are left unchanged and no SongsSortEvent is posted.
     */
    private View.OnClickListener viewLastScheduledOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            songsDataHelper.saveViewLastScheduled(
                    !songsDataHelper.getSavedViewLastScheduled(context),
                    context);
            updateAdapterData(generateSortAdapterData(context,
                    songsDataHelper.getSavedSortDirectionValue(context),
                    songsDataHelper.getSavedSortByValue(context),
                    songsDataHelper.getSavedViewLastScheduled(context)));
            BusProvider.getInstance().post(new SongsViewEvent());
        }
    };

    /**
     * Immutable row model. As a non-static inner class, each instance holds a reference to its
     * SongsSortHelper. type is one of the SONGS_SORT_POPUP_ITEM_* codes, and sortCode is -1 for
     * headers and the toggle.
     */
    public class SongsSortPopupItem {
        final public int sortCode;
        final public String text;
        final public boolean isChecked;
        final public int type;

        public SongsSortPopupItem(int sortCode, String text, boolean isChecked, int type) {
            this.sortCode =  sortCode;
            this.text = text;
            this.isChecked = isChecked;
            this.type = type;
        }
    }
}
