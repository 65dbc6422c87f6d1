package com.elrinix.pco.models.media;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for MediaSchedule items; it adds no members.
 */
public class MediaSchedules extends BaseModelContainer<MediaSchedule> {

}
