/*
 * Contract for replacing the stored scheduled instances of one song, given the song's id.
 */
package com.elrinix.pco.content.songs;

import android.content.Context;

import com.elrinix.pco.models.songs.SongScheduledInstance;

import java.util.List;

public interface SongScheduledInstancesDataHelper {
		
    void saveScheduledInstances(List<SongScheduledInstance> scheduledInstances, int songId, 
    		Context appContext);
    
}
