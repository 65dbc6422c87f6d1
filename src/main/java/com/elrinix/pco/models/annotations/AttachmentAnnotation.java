/*
 * Holds one user's annotations on an attachment: record details such as user, dates, status and
 * version, plus a list of canvases, one per page, each holding drawings and text items. Page-based
 * methods turn the one-based page number into a canvas index through findPageCanvas. The add
 * methods create a missing canvas through setupPageCanvas, while the remove, get and clear methods
 * only act on canvases that already exist. Parcel support writes the fields in a fixed order and
 * the private Parcel constructor reads them back in that same order, so both must change together.
 * The static sortByUserName orders a list with the current user's annotations first.
 */
package com.elrinix.pco.models.annotations;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.annotations.projects.Canvas;
import com.elrinix.pco.models.annotations.projects.Drawing;
import com.elrinix.pco.models.annotations.projects.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttachmentAnnotation extends BaseModel implements Parcelable {

  private String id;

  @Override
  public String getType()
  {
    return null;
  }
  @Override
  public void setType(String type)
  {

  }

  @Override
  public boolean isIdAString()
  {
    return true;
  }

  /**
   * Stores the id in the base model and also in this class's own field, which getId returns and
   * writeToParcel writes.
   */
  @Override
  public void setId(String id)
  {
    super.setId(id);
    this.id = id;
  }

  @Override
  public void setParent(Parent parent) {

  }

  /**
   * Builds a version-1 annotation stamped with the current time from generateCurrentDate; the id
   * argument becomes the attachment id, not the annotation's own id, and the canvas list starts
   * empty.
   */
  public static AttachmentAnnotation createEmptyAnnotation(String id, int uId, String name) {
    String now = AttachmentAnnotationHelper.generateCurrentDate();
    AttachmentAnnotation a = new AttachmentAnnotation();
    a.setAttachmentId(id);
    a.setUserId(uId);
    a.setCreatedAt(now);
    a.setUserName(name);
    a.setVersion(1);
    return a;

  }

  // Canvases are stored with a zero-based index, pages are one-based
  private Canvas findPageCanvas(int page) {
    if(canvases == null)
      return null;
    for(Canvas c : canvases)
    {
      // Page 1 matches the canvas with index 0 and page 3 matches index 2; a page of 0 or less
      // looks for a negative index.
      if(c.getIndex() == page - 1)
        return c;
    }
    return null;
  }

  /**
   * Returns the page's existing canvas or appends a new one, so each page gets at most one canvas
   * through this path; it also recreates the list if setCanvases left it null.
   */
  private Canvas setupPageCanvas(int page) {
    if(canvases == null) {
      canvases = new ArrayList<>();
    }
    Canvas canvas = findPageCanvas(page);
    if(canvas == null)
    {
      canvas = Canvas.createCanvas(page - 1);
      canvases.add(canvas);
    }
    return canvas;
  }

  // The current user's annotations come first, the rest are ordered by user name
  public static void sortByUserName(List<AttachmentAnnotation> unsortedAnnotations, final int currentUser) {
    // A null or empty list is left untouched; Collections.sort is stable, so equal annotations,
    // such as two from the current user, keep their order.
    if(unsortedAnnotations != null && unsortedAnnotations.size() > 0) {
      Collections.sort(unsortedAnnotations, new Comparator<AttachmentAnnotation>() {
        @Override
        public int compare(AttachmentAnnotation lhs, AttachmentAnnotation rhs) {

          // With current user 7: lhs 7 and rhs 3 gives -1, lhs 3 and rhs 7 gives 1, and both 7
          // gives 0, so the name is never checked when the current user is involved.
          if(lhs.getUserId() == currentUser || rhs.getUserId() == currentUser)
          {
            if(lhs.getUserId() == rhs.getUserId())
            {
              return 0;
            }
            else if (lhs.getUserId() == currentUser)
            {
              return -1;
            }
            else return 1;
          }
          // Names are compared in upper case so case does not affect order; annotations without a
          // name sort after named ones, and two without a name count as equal.
          if (  lhs.getUserName() != null && rhs.getUserName() != null)
          {
            return lhs.getUserName().toUpperCase().compareTo(rhs.getUserName().toUpperCase()  );
          }
          if (lhs.getUserName() != null) return -1;
          if (rhs.getUserName() != null) return 1;
          return 0;
        }
      });
    }
  }

  // Canvas Interactions

  public void addDrawing(Drawing drawing, int page) {
    // Appends to the end of the page's drawings; list order is stroke order, which cullDrawings
    // relies on when an eraser affects only earlier drawings.
    Canvas canvas = setupPageCanvas(page);
    canvas.getDrawings().add(drawing);
  }

  public void addText(Text text, int page) {
    Canvas canvas = setupPageCanvas(page);
    canvas.getText().add(text);
  }

  /**
   * Does nothing when the page has no canvas; List.remove drops the first drawing equal to the
   * argument and leaves the canvas in place even if it becomes empty.
   */
  public void removeDrawing(Drawing drawing, int page) {
    if(canvases != null && canvases.size() > 0)
    {
      Canvas canvas = findPageCanvas( page);
      if(canvas != null)
        canvas.getDrawings().remove(drawing);
    }
  }


  public void removeText(Text text, int page) {
    if(canvases != null && canvases.size() > 0)
    {
      Canvas canvas = findPageCanvas( page);
      if(canvas != null)
        canvas.getText().remove(text);
    }
  }

  /**
   * Returns a new list, so callers can add or remove entries without changing the canvas, but the
   * Drawing objects are the stored ones, so changing them does change the annotation.
   */
  public List<Drawing> getPageDrawings(int page) {
    List<Drawing> drawings = new ArrayList<>();
    Canvas canvas = findPageCanvas( page);
    if(canvas != null && canvas.getDrawings() != null)
    {
      for(Drawing d : canvas.getDrawings())
        drawings.add( d);
    }
    return drawings;
  }

  public List<Text> getPageText(int page) {
    List<Text> text = new ArrayList<>();
    Canvas canvas = findPageCanvas( page);
    if(canvas != null && canvas.getText() != null)
    {
      for(Text textItem : canvas.getText())
        text.add( textItem);
    }
    return text;
  }

  /**
   * Canvases left empty by removals or clears do not count; only a canvas with at least one
   * drawing or text item makes this true.
   */
  public boolean hasAnnotations(){
    if(canvases != null && canvases.size() > 0) {
      for(Canvas c : canvases) {
        if(c.getDrawings().size() > 0 || c.getText().size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Empties every canvas but keeps the canvases, so hasAnnotations turns false while getCanvases
   * still lists them.
   */
  public void clearAllAnnotations() {
    if(canvases != null && canvases.size() > 0)
    {
      for(Canvas canvas : canvases) {

        canvas.getDrawings().clear();
        canvas.getText().clear();
      }
    }
  }

  /**
   * Same as the method above, but only for the one page's canvas, if it exists.
   */
  public void clearAllAnnotations(int page) {
    if(canvases != null && canvases.size() > 0)
    {
      Canvas canvas = findPageCanvas( page);
      if(canvas != null) {
        canvas.getDrawings().clear();
        canvas.getText().clear();
      }
    }
  }

  // Canvas Interactions

  //region Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order here must match the read order in the Parcel constructor exactly; the canvases
   * are written as a typed list of Canvas parcelables.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(type);
    dest.writeInt(userId);
    dest.writeString(createdAt);
    dest.writeString(updatedAt);
    dest.writeString(userName);
    dest.writeString(attachmentId);
    dest.writeString(packageHash);
    dest.writeString(packageIdentifier);
    dest.writeString(status);
    dest.writeString(uploadedAt);
    dest.writeInt(version);
    dest.writeTypedList(canvases);
  }

  public static final Parcelable.Creator<AttachmentAnnotation> CREATOR = new Parcelable.Creator<AttachmentAnnotation>() {
    @Override
    public AttachmentAnnotation createFromParcel(Parcel source) {
      return new AttachmentAnnotation(source);
    }

    @Override
    public AttachmentAnnotation[] newArray(int size) {
      return new AttachmentAnnotation[size];
    }
  };

  /**
   * canvases already holds the empty list from its field initializer, and readTypedList fills that
   * list in place.
   */
  private AttachmentAnnotation(Parcel in) {
    this();
    this.id = in.readString();
    this.type = in.readString();
    this.userId = in.readInt();
    this.createdAt = in.readString();
    this.updatedAt = in.readString();
    this.userName = in.readString();
    this.attachmentId = in.readString();
    this.packageHash = in.readString();
    this.packageIdentifier = in.readString();
    this.status = in.readString();
    this.uploadedAt = in.readString();
    this.version = in.readInt();
    in.readTypedList(this.canvases, Canvas.CREATOR );
  }

  /**
   * Public no-argument constructor, used by createEmptyAnnotation and by the Parcel constructor.
   */
  public AttachmentAnnotation(){

  }
  //endregion Parcelable


  private String type;
  private int userId;
  private String createdAt;
  private String updatedAt;
  private String userName;
  private String attachmentId;
  private String packageHash;
  private String packageIdentifier;
  private String status;
  private String uploadedAt;
  private int version;

  /**
   * Starts as an empty list but can be set to null through setCanvases, which is why the page
   * methods check for null.
   */
  private List<Canvas> canvases = new ArrayList<>();

  //region Getters/Setters
  public String getId() {
      return id;
  }

  public int getUserId() {
      return userId;
  }

  public String getCreatedAt() {
      return createdAt;
  }

  public void setCreatedAt(String createdAt) {
      this.createdAt = createdAt;
  }

  public String getUserName() {
      return userName;
  }

  public void setUserName(String userName) {
      this.userName = userName;
  }

  public String getAttachmentId() {
      return attachmentId;
  }

  public String getPackageHash() {
      return packageHash;
  }

  public String getStatus() {
      return status;
  }

  public int getVersion() {
      return version;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setUserId(int userId) {
      this.userId = userId;
  }

  public void setAttachmentId(String attachmentId) {
      this.attachmentId = attachmentId;
  }

  public void setPackageHash(String packageHash) {
      this.packageHash = packageHash;
  }

  public String getPackageIdentifier() {
      return packageIdentifier;
  }

  public void setPackageIdentifier(String packageIdentifier) {
      this.packageIdentifier = packageIdentifier;
  }

  public void setStatus(String status) {
      this.status = status;
  }

  public String getUploadedAt() {
      return uploadedAt;
  }

  public void setUploadedAt(String uploadedAt) {
      this.uploadedAt = uploadedAt;
  }

  public void setVersion(int version) {
      this.version = version;
  }

  /**
   * Returns the live list, so changes made by the caller affect this annotation.
   */
  public List<Canvas> getCanvases() {
    return canvases;
  }

  public void setCanvases(List<Canvas> canvases) {
    this.canvases = canvases;
  }

  //endregion Getters/Setters

  @Override
  public String toString() {
      // Includes each canvas through the list's own toString.
      return "AttachmentAnnotation{" +
              "id='" + id + '\'' +
              ", type='" + type + '\'' +
              ", userId=" + userId +
              ", createdAt='" + createdAt + '\'' +
              ", updatedAt='" + updatedAt + '\'' +
              ", userName='" + userName + '\'' +
              ", attachmentId='" + attachmentId + '\'' +
              ", packageHash='" + packageHash + '\'' +
              ", packageIdentifier='" + packageIdentifier + '\'' +
              ", status='" + status + '\'' +
              ", uploadedAt='" + uploadedAt + '\'' +
              ", version=" + version +
              ", canvases=" + canvases +
              '}';
    }
  }
