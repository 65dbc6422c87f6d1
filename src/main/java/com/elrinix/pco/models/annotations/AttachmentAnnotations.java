/*
 * Container type for AttachmentAnnotation models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.annotations;

import com.elrinix.pco.models.BaseModelContainer;

public class AttachmentAnnotations extends BaseModelContainer<AttachmentAnnotation> {

}
