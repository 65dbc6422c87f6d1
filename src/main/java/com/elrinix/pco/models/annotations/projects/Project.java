/*
 * Forms the root of an annotation project: a header with the project ID and version, plus the list
 * of canvases. createNewProject makes an empty project at version 1.
 * createProjectFromAttachmentAnnotation fills a project, new or given, with the canvases taken
 * from an attachment annotation. Gson maps both fields, and a Parcel carries the header and then
 * the canvas list.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Project implements Parcelable
{
    @SerializedName("header")
    private Header header;

    @SerializedName("canvases")
    private List<Canvas> canvases;

    public Project() {
        super();
        canvases = new ArrayList<Canvas>();
    }

    private Project(Parcel in)
    {
        // Creates the empty canvases list that readTypedList then fills.
        this();
        header = in.readParcelable(Header.class.getClassLoader());
        in.readTypedList(canvases, Canvas.CREATOR);
    }

    public static Project createNewProject(String projectId) {
        Project project = new Project();
        project.setHeader(Header.createHeader(projectId, 1));
        return project;
    }

    public static Project createProjectFromAttachmentAnnotation(AttachmentAnnotation attachmentAnnotation, Project project) {
        // A null project is replaced by a new one with a random UUID as its ID and version 1; a
        // project that is passed in keeps its header.
        if(project == null) {
            project = Project.createNewProject(UUID.randomUUID().toString());
        }
        // Replaces rather than merges the canvas list, so any canvases the project held before are
        // dropped from it.
        project.setCanvases(attachmentAnnotation.getCanvases());
        return project;
    }

    public List<Canvas> getCanvases()
    {
        return canvases;
    }

    public void setCanvases(List<Canvas> canvases) {
        this.canvases = canvases;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    @Override
    public String toString()
    {
        return "Project{" +
                "header=" + header +
                ", canvases=" + canvases +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Project> CREATOR
            = new Parcelable.Creator<Project>() {
        public Project createFromParcel(Parcel in) {
            return new Project(in);
        }

        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(header, flags);
        dest.writeTypedList(canvases);
    }
}
