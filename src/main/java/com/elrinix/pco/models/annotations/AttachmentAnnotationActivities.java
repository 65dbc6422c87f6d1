/*
 * Container type for AttachmentAnnotationActivity models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.annotations;

import com.elrinix.pco.models.BaseModelContainer;

public class AttachmentAnnotationActivities extends BaseModelContainer<AttachmentAnnotationActivity> {

}
