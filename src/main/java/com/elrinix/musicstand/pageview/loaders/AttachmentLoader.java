/*
 * Loads one attachment in the background. When the attachment is transposable, the loader adds a
 * stored transpose override and the starting key of its linked Key object. The base loader
 * supplies the observer. registerContentObserver ties it to this attachment's row, its downloading
 * URI and its key override URI, each keyed by attachment id without descendants. releaseResources
 * is empty because nothing is freed for the result.
 */
package com.elrinix.musicstand.pageview.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverride;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.songs.Key;

public class AttachmentLoader extends AsyncTaskLoaderBase<Attachment> {

    private String attachmentId;
    private AttachmentsDataHelper attachmentsDataHelper;
    private TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper;
    private KeysDataHelper keysDataHelper;

    public AttachmentLoader(Context context, String attachmentId, AttachmentsDataHelper attachmentsDataHelper, TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper, KeysDataHelper keysDataHelper) {
        super(context);
        this.attachmentId = attachmentId;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.transposableAttachmentKeyOverridesDataHelper = transposableAttachmentKeyOverridesDataHelper;
        this.keysDataHelper = keysDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI.buildUpon().appendEncodedPath(attachmentId).build(), false, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Attachments.CONTENT_URI_DOWNLOADING.buildUpon().appendEncodedPath(attachmentId).build(), false, observer);
        getContext().getContentResolver().registerContentObserver(TransposableAttachmentKeyOverridesDataHelper.CONTENT_URI.buildUpon().appendEncodedPath(attachmentId).build(), false, observer);
    }

    @Override
    protected void releaseResources(Attachment key) {
    }

    @Override
    public Attachment loadInBackground() {
        // Precondition: the attachment must exist, since the next line calls isTransposable on it
        // with no null check.
        Attachment game = attachmentsDataHelper.getAttachment(attachmentId, getContext());
        // A non-transposable attachment is returned as read, with no override or key lookups.
        if (game.isTransposable()) {
            TransposableAttachmentKeyOverride override = transposableAttachmentKeyOverridesDataHelper.getTransposableAttachmentKeyOverride(attachmentId, getContext());
            // Without a saved override, the attachment keeps whatever transpose value it was
            // loaded with.
            if (override != null) {
                game.setTransposeOverrideValue(override.getOverrideValue());
            }
            // The original key is filled only when the linked object type is exactly the string
            // Key; putting the constant first means a null type simply fails the test.
            if ("Key".equals(game.getLinkedObjectType())) {
                Key key = keysDataHelper.getKey(game.getLinkedObjectId(), getContext(), true);
                if (key != null) {
                    // Blank starting keys are ignored: a starting value of two spaces trims to
                    // empty and leaves the original key unchanged.
                    if (key.getStarting() != null && !key.getStarting().trim().equals("")) {
                        game.setOriginalKey(key.getStarting());
                    }
                }
            }
        }
        return game;
    }
}
