/*
 * Contract for reading, saving and deleting the key override of a single attachment, looked up by
 * attachment id.
 */
package com.elrinix.musicstand.persistence.transposableattachmentoverrides;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;

public interface TransposableAttachmentKeyOverridesDataHelper {

    /**
     * Observers can register on this URI; the SQLite implementation notifies it with the
     * attachment id appended.
     */
    Uri CONTENT_URI = Uri.parse("content://" + PCOContentProvider.AUTHORITY
            + "/com.elrinix.musicstand.persistence/transposable_attachment_key_overrides");

    void deleteTransposableAttachmentKeyOverride(String attachmentId, Context context);

    TransposableAttachmentKeyOverride getTransposableAttachmentKeyOverride(String attachmentId, Context context);

    void saveTransposableAttachmentKeyOverride(TransposableAttachmentKeyOverride info, Context context);

}
