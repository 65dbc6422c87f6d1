/*
 * Shows one row per attachment annotation, labeled with the user name or "Me" for the current
 * person, with a check beside the user whose annotations are selected. The list is held by
 * reference, so the caller changes it and then calls a notify method to refresh. Each row's
 * container gets the shared click listener and its position as a tag, and the listener uses the
 * tag to look up the annotation. updateCurrentAnnotationUserId moves the check without touching
 * the list.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import java.util.List;

public class AnnotationUserSelectionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static class AttachmentAnnotationHolder extends RecyclerView.ViewHolder {
        View container;
        TextView userName;
        ImageView checkImage;

        AttachmentAnnotationHolder(View v) {
            super(v);

            container = v.findViewById(R.id.container);
            userName = v.findViewById(R.id.user_name);
            checkImage = v.findViewById(R.id.check_image);
        }
    }

    /**
     * Compared with each annotation's user id to choose the "Me" label.
     */
    private final int currentUserId;
    private final List<AttachmentAnnotation> attachmentAnnotations;
    private final View.OnClickListener userOnClickListener;
    /**
     * Not final so that updateCurrentAnnotationUserId can move the check.
     */
    private int currentAnnotationUserId;

    public AnnotationUserSelectionRecyclerAdapter(int currentUserId,
                                                  List<AttachmentAnnotation> attachmentAnnotations,
                                                  int currentAnnotationUserId,
                                                  View.OnClickListener userOnClickListener) {
        this.currentUserId = currentUserId;
        this.attachmentAnnotations = attachmentAnnotations;
        this.currentAnnotationUserId = currentAnnotationUserId;
        this.userOnClickListener = userOnClickListener;
    }

    @Override
    public int getItemCount() {
        return attachmentAnnotations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AttachmentAnnotationHolder annotationHolder = (AttachmentAnnotationHolder) viewHolder;
        AttachmentAnnotation attachmentAnnotation = attachmentAnnotations.get(position);

        // A user id equal to currentUserId shows the fixed text "Me" in place of the user name.
        annotationHolder.userName.setText(
                attachmentAnnotation.getUserId() == currentUserId
                        ? "Me"
                        : attachmentAnnotation.getUserName());

        // Both branches set visibility on every bind, because a recycled holder may still show the
        // check from an earlier row.
        if (attachmentAnnotation.getUserId() == currentAnnotationUserId) {
            annotationHolder.checkImage.setVisibility(View.VISIBLE);
        } else {
            annotationHolder.checkImage.setVisibility(View.GONE);
        }

        annotationHolder.container.setOnClickListener(userOnClickListener);
        // The position tag is refreshed on each bind, so a recycled row reports its new index to
        // the listener.
        annotationHolder.container.setTag(position);
    }

    /**
     * Moves the check to another user; notify false leaves the refresh to the caller.
     */
    public void updateCurrentAnnotationUserId(int currentAnnotationUserId, boolean notify) {
        this.currentAnnotationUserId = currentAnnotationUserId;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View annotationView = inflater.inflate(R.layout.annotation_user_selection_item, parent, false);
        return new AnnotationUserSelectionRecyclerAdapter.AttachmentAnnotationHolder(annotationView);
    }
}
