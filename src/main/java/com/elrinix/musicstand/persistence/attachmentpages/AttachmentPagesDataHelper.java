/*
 * Contract for storing and reading an attachment page's view state, keyed by attachment id and
 * page number.
 */
package com.elrinix.musicstand.persistence.attachmentpages;

import android.content.Context;

public interface AttachmentPagesDataHelper {

	AttachmentPage getAttachmentPage(String attachmentId, int page, Context context);
	void saveAttachmentPage(String attachmentId, int page, int width, int height, int zoomedWidth, int zoomedHeight, float offsetX, float offsetY,  boolean updateImage, Context context);

}
