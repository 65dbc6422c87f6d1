/*
 * Builds the current arrangement as LiveData by reading the saved arrangement id and loading that
 * arrangement on the content executor. It then adds the parent song's title, any per-user
 * metronome overrides and an editable flag. The finished arrangement is published with setResult.
 * Observers on the arrangements, songs, current arrangement id and metronome settings URIs all
 * share one contentObserver, so a change to any of them can lead to a reload. The helpers are
 * injected through the constructor and reached only through private getters.
 */
package com.elrinix.musicstand.persistence.currentvalues.livedata;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.musicstand.persistence.metronome.MetronomeSettings;
import com.elrinix.musicstand.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.permission.PermissionHelper;

/**
 * LiveData for the current arrangement
 */
public class CurrentArrangementLiveData extends BaseContentLiveData<Arrangement> {

    /**
     * Reads the saved current arrangement id, which is -1 when none is set.
     */
    private CurrentValuesDataHelper currentValuesDataHelper;
    private ArrangementsDataHelper arrangementsDataHelper;

    private SongsDataHelper songsDataHelper;

    /**
     * Supplies the per-organization, per-person overrides that are layered onto the arrangement's
     * own bpm and meter.
     */
    private MetronomeSettingsDataHelper metronomeSettingsDataHelper;

    private OrganizationDataHelper organizationDataHelper;

    private PeopleDataHelper peopleDataHelper;

    public CurrentArrangementLiveData(Context context,
                                      CurrentValuesDataHelper currentValuesDataHelper,
                                      ArrangementsDataHelper arrangementsDataHelper,
                                      SongsDataHelper songsDataHelper,
                                      MetronomeSettingsDataHelper metronomeSettingsDataHelper,
                                      OrganizationDataHelper organizationDataHelper,
                                      PeopleDataHelper peopleDataHelper) {
        super(context);
        this.currentValuesDataHelper = currentValuesDataHelper;
        this.arrangementsDataHelper = arrangementsDataHelper;
        this.songsDataHelper = songsDataHelper;
        this.metronomeSettingsDataHelper = metronomeSettingsDataHelper;
        this.organizationDataHelper = organizationDataHelper;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void loadData() {
        // All lookups below touch storage, so they run on the executor instead of the caller's
        // thread.
        contentExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int currentArrangementId =
                        getCurrentValuesDataHelper().getCurrentArrangementId(context);
                // The id goes through unchecked, so -1 is also passed to getArrangement when
                // nothing is saved.
                Arrangement arrangement =
                        getArrangementsDataHelper().getArrangement(currentArrangementId, context, false);
                // A null arrangement or one with song id 0 is published as is, with no title,
                // metronome or editable changes.
                if (arrangement != null && arrangement.getSongId() != 0) {
                    // Bpm 0 together with an empty or null meter means the arrangement carries no
                    // tempo of its own, so it is flagged as using the metronome defaults.
                    if (arrangement.getBpm() == 0 && TextUtils.isEmpty(arrangement.getMeter())) {
                        arrangement.setMetronomeSettingsDefault(true);
                    }

                    Song arrangementParentSong =
                            getSongsDataHelper().getSong(arrangement.getSongId(), context, true);

                    if (arrangementParentSong != null) {
                        // The arrangement's name is replaced by the song title. If the song is
                        // missing, the arrangement keeps its own name.
                        arrangement.setName(arrangementParentSong.getTitle());
                    }

                    // The four keys match the lookup columns of the metronome_settings table, so a
                    // row saved for another person or organization is not found here.
                    MetronomeSettings settings = getMetronomeSettingsDataHelper().getMetronomeSettings(
                            getOrganizationDataHelper().getCurrentOrganizationId(context),
                            getPeopleDataHelper().getCurrentPersonId(context),
                            arrangement.getSongId(),
                            arrangement.getId(),
                            context);

                    // With no saved row, the modified bpm and meter are left unset rather than
                    // being reset.
                    if (settings != null) {
                        arrangement.setModifiedBpm(settings.getBpm());
                        arrangement.setModifiedMeter(settings.getMeter());
                    }

                    // The person's highest permission is compared against level 6 through
                    // PermissionHelper. Both branches set the flag explicitly, so a reused object
                    // never keeps a stale value.
                    if (PermissionHelper.permissionIsAtLeastLevel(
                            getPeopleDataHelper().getCurrentPersonMaxPermissions(context), 6)) {
                        arrangement.setEditable(true);
                    } else {
                        arrangement.setEditable(false);
                    }
                }

                // Runs on every path, so observers also receive null when no arrangement is found.
                setResult(arrangement);
            }
        });
    }

    @Override
    protected void registerContentObserver() {
        // Arrangements and songs are watched with descendants, so changes to single rows count.
        // The current id and metronome URIs are watched exactly, matching the URIs their savers
        // notify.
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.Arrangements.CONTENT_URI, true, contentObserver);
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.Songs.CONTENT_URI, true, contentObserver);
        context.getContentResolver().registerContentObserver(
                CurrentValuesDataHelper.CURRENT_ARRANGEMENT_ID_CONTENT_URI, false, contentObserver);
        context.getContentResolver().registerContentObserver(
                MetronomeSettingsDataHelper.CONTENT_URI, false, contentObserver);
    }

    @Override
    protected void unregisterContentObserver() {
        // All four registrations use the same observer, so this one call removes every one of
        // them.
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    private ArrangementsDataHelper getArrangementsDataHelper() {
        return arrangementsDataHelper;
    }

    private CurrentValuesDataHelper getCurrentValuesDataHelper() {
        return currentValuesDataHelper;
    }

    private MetronomeSettingsDataHelper getMetronomeSettingsDataHelper() {
        return metronomeSettingsDataHelper;
    }

    private OrganizationDataHelper getOrganizationDataHelper() {
        return organizationDataHelper;
    }

    private PeopleDataHelper getPeopleDataHelper() {
        return peopleDataHelper;
    }

    private SongsDataHelper getSongsDataHelper() {
        return songsDataHelper;
    }
}
