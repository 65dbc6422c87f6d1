/*
 * Merges the canvases of a source annotation (fromAttachmentId, fromUserId) into the current
 * person's annotation for attachmentId, saves it, and reports whether the merge ran. The target
 * comes from the data helper for the current person unless a passed annotation owned by that
 * person is given, which then takes its place. With replace set, the target's canvases become the
 * source's; otherwise canvases are matched by index and their contents appended.
 */
package com.elrinix.pco.content.attachments.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotationHelper;
import com.elrinix.pco.models.annotations.projects.Canvas;

public class CombineAnnotationsLoader extends AsyncTaskLoaderBase<Boolean> {

  private String attachmentId;
  private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;
  private AttachmentAnnotation savedAttachmentAnnotation;
  private PeopleDataHelper peopleDataHelper;
  private String fromAttachmentId;
  private int fromUserId;
  private boolean replace;

  public CombineAnnotationsLoader(Context context, String attachmentId, String fromAttachmentId, int fromUserId, boolean replace, AttachmentAnnotation savedAttachmentAnnotation, PeopleDataHelper peopleDataHelper, AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper) {
    super(context);
    this.attachmentId = attachmentId;
    this.fromAttachmentId = fromAttachmentId;
    this.fromUserId = fromUserId;
    this.replace = replace;
    this.savedAttachmentAnnotation = savedAttachmentAnnotation;
    this.peopleDataHelper = peopleDataHelper;
    this.attachmentAnnotationsDataHelper = attachmentAnnotationsDataHelper;
  }

  @Override
  protected void registerContentObserver(ContentObserver observer) {

  }

  @Override
  protected void releaseResources(Boolean object) {

  }

  @Override
  public Boolean loadInBackground() {
    // The result is false only when either annotation or its canvas list is null; in that case
    // nothing is changed or saved.
    boolean success = true;

    int currentPersonId = peopleDataHelper.getCurrentPersonId(getContext());

    AttachmentAnnotation toAnnotation = attachmentAnnotationsDataHelper.getAttachmentAnnotation(this.attachmentId, currentPersonId, true, getContext());

    // A passed annotation is used only when its user id equals the current person's, so one
    // belonging to another user never becomes the target.
    if (savedAttachmentAnnotation != null && savedAttachmentAnnotation.getUserId() == currentPersonId) {
      toAnnotation = savedAttachmentAnnotation;
    }

    AttachmentAnnotation fromAnnotation = attachmentAnnotationsDataHelper.getAttachmentAnnotation(this.fromAttachmentId, this.fromUserId, true, getContext());

    if ((toAnnotation == null || toAnnotation.getCanvases() == null) || (fromAnnotation == null || fromAnnotation.getCanvases() == null)) {
      success = false;
    } else {
      if (replace) {
        // Clear then addAll leaves the target holding the source's same Canvas objects, not
        // copies; an empty source leaves the target with no canvases.
        toAnnotation.getCanvases().clear();
        if (fromAnnotation.getCanvases().size() > 0) {
          toAnnotation.getCanvases().addAll(fromAnnotation.getCanvases());
        }
      }
      // Check canvas by canvas
      // for each from canvas, check index vs current canvas indexes
      // if match, add from canvas drawings/text to current canvas
      // else add from canvas to current canvas
      else {
        for (Canvas fromCanvas : fromAnnotation.getCanvases()) {
          boolean match = false;
          for (Canvas toCanvas : toAnnotation.getCanvases()) {
            // Every target canvas with a matching index gets the source's drawings and text
            // appended, and existing items are kept. For example, with source indexes {0, 2} and
            // target {0, 1}, canvas 0 gains source 0's contents, source canvas 2 is added whole,
            // and the target ends with {0, 1, 2}. Merging the same source twice appends its items
            // twice.
            if (toCanvas.getIndex() == fromCanvas.getIndex()) {
              match = true;
              toCanvas.getDrawings().addAll(fromCanvas.getDrawings());
              toCanvas.getText().addAll(fromCanvas.getText());
            }
          }
          if (!match) {
            toAnnotation.getCanvases().add(fromCanvas);
          }
        }
      }

      // The update time is stamped in both replace and merge modes, just before the save.
      toAnnotation.setUpdatedAt(AttachmentAnnotationHelper.generateCurrentDate());

      attachmentAnnotationsDataHelper.saveAttachmentAnnotation(toAnnotation, true, true, getContext());
    }

    return success;
  }
}
