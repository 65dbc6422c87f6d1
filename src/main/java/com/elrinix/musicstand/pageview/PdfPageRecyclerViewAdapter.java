/*
 * Binds a list of per-page rendering-information holders to page views that each hold a plain
 * image view, a zoomable image view, a gesture detector view, two loading indicators and two text
 * labels. When landscape is on and scrollDirection is not 1, portrait pages get view type 1 and a
 * half-width container, so two of them sit side by side; a blank slot is appended when the last
 * page is portrait. Drag and scale edits on one zoomable view are stored per attachment id and
 * copied to other bound zoomables that show the same attachment. saveZooms turns those edits into
 * Zoom models, applies them to the holders and posts bus events. Settings and size updates go
 * through notifyDataChanged, which cleans up the PDFUtils converter and then rebinds everything.
 */
package com.elrinix.musicstand.pageview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.bitmaputil.ImageWorker;
import com.elrinix.musicstand.pageview.zooming.PageGestureDetectorView;
import com.elrinix.musicstand.pageview.zooming.ZoomInfoHolder;
import com.elrinix.musicstand.pageview.zooming.ZoomListener;
import com.elrinix.musicstand.pageview.zooming.Zoomable;
import com.elrinix.musicstand.pageview.zooming.events.PageZoomEndEvent;
import com.elrinix.musicstand.pageview.zooming.events.PageZoomSaveEvent;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.settings.SettingsUtils;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfPageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
           implements RenderingInformationUpdateHandler, MusicStandPdfPageRecyclerView.SizeChangeAware, ZoomListener, PageOrientationProvider {

    /**
     * Adapter positions index straight into this list, but the item count can be one larger, so
     * the extra slot is read through getItem, which returns null for it.
     */
    private List<PDFUtils.PdfRenderingInformationHolder> renderingInformationHolders;

    /**
     * Zoomable views that are currently bound. Added on bind and removed on recycle, so drag and
     * scale are only copied to views that still hold a page.
     */
    private List<Zoomable> zoomables = new ArrayList<>();
    /**
     * Pending zoom state per attachment id. It is seeded from the constructor, updated by gestures
     * and emptied by saveZooms or cancelZooming. On bind, an entry here is used instead of the
     * holder's own custom zoom.
     */
    private Map<String, ZoomInfoHolder> attachmentIdToZoomInfoHolderMap = new HashMap<>();
    /**
     * The value 1 is the one combined with scrollByHalfPagesVertically. Any other value, together
     * with landscape, turns on side-by-side half-width slots.
     */
    private int scrollDirection;
    private boolean scrollByHalfPagesVertically;
    private boolean isLandscape;
    /**
     * Size of the page container's parent, set through updateSize. Both stay 0 until the first
     * call, so containers bound before then get zero size.
     */
    private int pageContainerParentWidth;
    private int pageContainerParentHeight;

    private boolean zoomModeEnabled;

    /**
     * Stays null if the context does not provide a worker. Binding and the layout listeners call
     * it, so the context must supply one.
     */
    private ImageWorker imageWorker;
    private boolean showNextItemPreview;
    private boolean showCurrentItemKey;

    /**
     * Captured once in the constructor. Used for the saved aspect ratio and for setupCustomZoom,
     * so they do not follow later display changes.
     */
    private int displayWidth;
    private int displayHeight;

    public PdfPageRecyclerViewAdapter(List<PDFUtils.PdfRenderingInformationHolder> renderingInformationHolders,
                                      boolean isLandscape, int scrollDirection, boolean scrollByHalfPagesVertically,
                                      boolean zoomModeEnabled,
                                      ArrayList<ZoomInfoHolder> zoomInfoHolders, Context context) {
        this.renderingInformationHolders = renderingInformationHolders;

        this.isLandscape = isLandscape;
        this.scrollDirection = scrollDirection;
        this.scrollByHalfPagesVertically = scrollByHalfPagesVertically;

        this.zoomModeEnabled = zoomModeEnabled;
        // When several holders share an attachment id, only the first is kept. The map stores the
        // same objects as the passed list, so later gesture updates change those objects in place.
        for(ZoomInfoHolder zoom : zoomInfoHolders) {
            if(!attachmentIdToZoomInfoHolderMap.containsKey(zoom.attachmentId)) {
                attachmentIdToZoomInfoHolderMap.put(zoom.attachmentId, zoom);
            }
        }

        if(context instanceof ImageWorker.ImageWorkerProvider) {
            imageWorker = ((ImageWorker.ImageWorkerProvider)context).getImageWorker();
        }
        this.showNextItemPreview = SettingsUtils.isShowNextItemPreviewEnabled(context);
        this.showCurrentItemKey = SettingsUtils.isShowKeyForCurrentItemEnabled(context);

        displayWidth = DisplayUtils.getInstance().getDisplayWidth(context);
        displayHeight = DisplayUtils.getInstance().getDisplayHeight(context);

    }

    /**
     * Copies the view's current zoom and offsets into the map. An existing holder is changed in
     * place, which also changes any list returned earlier by getZoomInfoHolders; an unknown id
     * gets a new holder.
     */
    private void addZoomInformation(String attachmentId, Zoomable zoomable) {
        if(attachmentIdToZoomInfoHolderMap.containsKey(attachmentId)) {
            ZoomInfoHolder zoomInfoHolder = attachmentIdToZoomInfoHolderMap.get(attachmentId);
            zoomInfoHolder.zoom = zoomable.getZoom();
            zoomInfoHolder.offsetXPercentage = zoomable.getOffsetXPercentage();
            zoomInfoHolder.offsetYPercentage = zoomable.getOffsetYPercentage();
        } else {
            ZoomInfoHolder zoomInfoHolder = new ZoomInfoHolder(attachmentId, zoomable.getZoom(), zoomable.getOffsetXPercentage(), zoomable.getOffsetYPercentage());
            attachmentIdToZoomInfoHolderMap.put(attachmentId, zoomInfoHolder);
        }
    }

    /**
     * The same view can be bound again without being recycled, so this check stops one view from
     * being listed twice and getting mirrored gestures twice.
     */
    private void addZoomable(Zoomable zoomable) {
        if(!zoomables.contains(zoomable)) {
            zoomables.add(zoomable);
        }
    }

    private void clearZoomInformation() {
        attachmentIdToZoomInfoHolderMap.clear();
    }

    /**
     * Returns null for a negative index or for any index past the end, such as the blank padding
     * slot at index size.
     */
    private PDFUtils.PdfRenderingInformationHolder getItem(int position) {
        if(position <= renderingInformationHolders.size() - 1) {
            if(position >= 0) {
                return renderingInformationHolders.get(position);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * True when the page is the last one of its plan item. For plan item ids [A, A, B], positions
     * 1 and 2 are true and position 0 is false. The padding slot and any index past it give false.
     */
    private boolean isLastPage(int position) {
        if(position == renderingInformationHolders.size() - 1) {
            return true;
        } else if(position < renderingInformationHolders.size() - 1) {
            if (renderingInformationHolders.get(position).getPlanItemId() != renderingInformationHolders.get(position + 1).getPlanItemId()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean isPositionValid(int position, int size) {
        return position >= 0 && position < size;
    }

    private void removeZoomable(Zoomable zoomable) {
        zoomables.remove(zoomable);
    }

    /**
     * Each value is rounded half up to six decimals; for example 0.1234567 becomes "0.123457". The
     * Zoom model is parsed from those same strings, so it matches what the save event carries. The
     * aspect ratio is taken from the display size captured in the constructor.
     */
    private void saveAttachmentZoomAndCrop(String attachmentId, float offsetXPercentage, float offsetYPercentage, float zoom) {
        String offsetXString = new BigDecimal(offsetXPercentage).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
        String offsetYString = new BigDecimal(offsetYPercentage).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
        String zoomString = new BigDecimal(zoom).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
        String aspectRatio = DisplayUtils.getInstance().calculateNormalizedAspectRatio(displayWidth, displayHeight);
        Zoom pcoZoom = new Zoom();
        pcoZoom.setAspectRatio(Float.valueOf(aspectRatio));
        pcoZoom.setOffsetX(Float.valueOf(offsetXString));
        pcoZoom.setOffsetY(Float.valueOf(offsetYString));
        pcoZoom.setZoom(Float.valueOf(zoomString));

        // This updates every holder of the attachment and rebinds them before the save event is
        // posted.
        updatePageZoom(attachmentId, pcoZoom);

        BusProvider.getInstance().post(new PageZoomSaveEvent(attachmentId, offsetXString, offsetYString, zoomString, aspectRatio));
    }

    /**
     * The half-pages indicator is chosen under the same condition that doubles the container
     * height in onBindViewHolder.
     */
    private void setLoadingVisibility(PdfPageViewHolder holder, boolean showLoading) {
        if(showLoading) {
            if ((scrollDirection == 1) && scrollByHalfPagesVertically && isLandscape) {
                holder.imageLoadingVerticalHalfPages.setVisibility(View.VISIBLE);
                holder.imageLoading.setVisibility(View.INVISIBLE);
            } else {
                holder.imageLoadingVerticalHalfPages.setVisibility(View.INVISIBLE);
                holder.imageLoading.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imageLoadingVerticalHalfPages.setVisibility(View.INVISIBLE);
            holder.imageLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives the zoomable view the stored zoom and offsets. It returns a copy of the holder with
     * zoom reset to 1, offsets 0 and no zoom list, so the worker renders the whole page and the
     * view applies the zoom. A null input returns null.
     */
    private PDFUtils.PdfRenderingInformationHolder setupZoomRenderingInformation(PDFUtils.PdfRenderingInformationHolder renderingInformationHolder, ImageView imageView) {
        PDFUtils.PdfRenderingInformationHolder zoomableRenderingInformationHolder = null;
        if(renderingInformationHolder != null) {
            if(imageView instanceof Zoomable) {
                float zoom = 0f;
                float offsetX = 0f;
                float offsetY = 0f;
                if(attachmentIdToZoomInfoHolderMap.containsKey(renderingInformationHolder.getAttachmentId())) {
                    ZoomInfoHolder zoomInfoHolder = attachmentIdToZoomInfoHolderMap.get(renderingInformationHolder.getAttachmentId());
                    zoom = zoomInfoHolder.zoom;
                    offsetX = zoomInfoHolder.offsetXPercentage;
                    offsetY = zoomInfoHolder.offsetYPercentage;
                } else {
                    // No pending edit exists, so the holder's custom zoom is computed for the
                    // display size and then read back.
                    renderingInformationHolder.setupCustomZoom(displayWidth, displayHeight);
                    zoom = renderingInformationHolder.getZoom();
                    offsetX = renderingInformationHolder.getOffsetX();
                    offsetY = renderingInformationHolder.getOffsetY();
                }
                // A zoom below 1 is raised to 1. For zoom 2 this gives a min scale of 0.5 and a
                // max of 2.5, so scale times zoom runs from 1 to 5.
                if(zoom < 1f) {
                    zoom = 1f;
                }
                ((Zoomable)imageView).setOriginalZoom(zoom);
                ((Zoomable)imageView).setMinScale(1f/zoom);
                ((Zoomable)imageView).setMaxScale(5f/zoom);
                ((Zoomable)imageView).setOffsetX(offsetX);
                ((Zoomable)imageView).setOffsetY(offsetY);
            }

            // This subclass implements ImageWorker.ForZooming and its createClone keeps the
            // subclass, so copies made by the worker keep the same type.
            zoomableRenderingInformationHolder = new ZoomingPdfRenderingInformationHolder();
            renderingInformationHolder.copyToTarget(zoomableRenderingInformationHolder);
            zoomableRenderingInformationHolder.setZoom(1f);
            zoomableRenderingInformationHolder.setOffsetX(0f);
            zoomableRenderingInformationHolder.setOffsetY(0f);
            zoomableRenderingInformationHolder.setZooms(new ArrayList<Zoom>());
        }
        return zoomableRenderingInformationHolder;
    }


    /**
     * rhs is the new list and the current list is the old one. This only computes the diff; the
     * adapter's list is not replaced here.
     */
    public DiffUtil.DiffResult calculateDiff(List<PDFUtils.PdfRenderingInformationHolder> rhs) {
        return DiffUtil.calculateDiff(new PdfRenderingInformationDiffCallback(rhs, renderingInformationHolders));
    }

    /**
     * Throws away unsaved gesture edits without saving them, posts the end event and rebinds, so
     * views go back to the zoom stored in their holders.
     */
    public void cancelZooming() {
        clearZoomInformation();
        BusProvider.getInstance().post(new PageZoomEndEvent());
        notifyDataChanged();
    }

    @Override
    public int getItemCount() {
        // The padding slot is never added to an empty list.
        if(renderingInformationHolders.size() == 0) {
            return 0;
        }
        if(scrollDirection == 1 || !isLandscape) {
            return renderingInformationHolders.size();

        } else {
            // For example, five pages with the last one portrait give six slots, so the last
            // portrait page has a blank right half beside it.
            if(renderingInformationHolders.get(renderingInformationHolders.size() - 1).isPageIsLandscape()) {
                return renderingInformationHolders.size();
            }

            // Return size + 1 if last page is not landscape
            return renderingInformationHolders.size() + 1;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is full width and type 1 is half width. Only landscape with scrollDirection other
        // than 1 produces type 1.
        if(scrollDirection == 1 || !isLandscape) {
            return 0;
        }
        PDFUtils.PdfRenderingInformationHolder pdfRenderingInformation = getItem(position);
        // The blank padding slot is treated as half width, to fit next to the last portrait page.
        if(pdfRenderingInformation == null) {
            return 1;
        }

        if(pdfRenderingInformation.isPageIsLandscape()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns a new list, but its elements are the same holder objects held in the map.
     */
    public ArrayList<ZoomInfoHolder> getZoomInfoHolders() {
        ArrayList<ZoomInfoHolder> holders = new ArrayList<>();
        for(ZoomInfoHolder zoomInfoHolder : attachmentIdToZoomInfoHolderMap.values()) {
            holders.add(zoomInfoHolder);
        }
        return holders;
    }

    @Override
    public boolean isLandscape(int position) {
        PDFUtils.PdfRenderingInformationHolder item = getItem(position);
        return item != null && item.isPageIsLandscape();
    }

    public boolean isZoomModeEnabled() {
        return zoomModeEnabled;
    }

    /**
     * Used for every full rebind in this class, so the converter cleanup always happens before
     * views reload.
     */
    public void notifyDataChanged() {
        PDFUtils.getInstance().cleanupConverter();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PdfPageViewHolder pdfPageViewHolder = (PdfPageViewHolder)holder;
        final PDFUtils.PdfRenderingInformationHolder renderingInformationHolder = getItem(position);
        // The title is set even when it will be hidden, so recycled views never keep another
        // page's text.
        if(renderingInformationHolder != null &&
                renderingInformationHolder.getNextItemTitle() != null && !renderingInformationHolder.getNextItemTitle().equals("")) {
            pdfPageViewHolder.nextItemPreview.setText("Next: " + renderingInformationHolder.getNextItemTitle());
        } else {
            pdfPageViewHolder.nextItemPreview.setText(null);
        }
        int nextItemPreviewVisibility = View.GONE;
        // Shown only on the last page of a plan item, and only when the setting is on.
        if(isLastPage(position) && showNextItemPreview) {
            nextItemPreviewVisibility = View.VISIBLE;
        }
        pdfPageViewHolder.nextItemPreview.setVisibility(nextItemPreviewVisibility);

        if(renderingInformationHolder != null &&
                renderingInformationHolder.getItemKey() != null && !renderingInformationHolder.getItemKey().equals("")) {
            pdfPageViewHolder.currentItemKey.setText("Key: " + renderingInformationHolder.getItemKey());
        } else {
            pdfPageViewHolder.currentItemKey.setText(null);
        }
        int currentItemKeyVisibility = View.GONE;
        if(showCurrentItemKey) {
            currentItemKeyVisibility = View.VISIBLE;
        }
        pdfPageViewHolder.currentItemKey.setVisibility(currentItemKeyVisibility);

        // Height comes from the parent size on every bind, because a recycled view may carry
        // another view type's dimensions.
        pdfPageViewHolder.pageContainer.getLayoutParams().height = pageContainerParentHeight;
        if(getItemViewType(position) == 1) {
            pdfPageViewHolder.pageContainer.getLayoutParams().width = (int) ((float) pageContainerParentWidth / 2f);
        } else {
            pdfPageViewHolder.pageContainer.getLayoutParams().width = pageContainerParentWidth;
            // With vertical half-page scrolling in landscape, a full page is twice the parent
            // height, so each scroll step shows half of it.
            if ((scrollDirection == 1) && scrollByHalfPagesVertically && isLandscape) {
                pdfPageViewHolder.pageContainer.getLayoutParams().height = 2 * pageContainerParentHeight;
            }
        }

        // The position tag is read by the layout listeners and by onDrag and onScale to find the
        // holder.
        pdfPageViewHolder.imageView.setTag(position);
        // Listeners are removed again in onViewRecycled.
        pdfPageViewHolder.imageView.addOnLayoutChangeListener(imageViewOnLayoutChangeListener);

        pdfPageViewHolder.zoomImageView.setTag(position);
        pdfPageViewHolder.zoomImageView.addOnLayoutChangeListener(zoomImageViewOnLayoutChangeListener);

        // Makes the adapter receive this view's drag and scale callbacks and tracks the view for
        // mirroring.
        if(pdfPageViewHolder.zoomImageView instanceof Zoomable) {
            ((Zoomable) pdfPageViewHolder.zoomImageView).setZoomListener(this);
            addZoomable((Zoomable) pdfPageViewHolder.zoomImageView);
        }

        // Only one of the two image views is visible at a time, depending on zoom mode.
        if(zoomModeEnabled) {
            pdfPageViewHolder.imageView.setVisibility(View.INVISIBLE);
            pdfPageViewHolder.zoomImageView.setVisibility(View.VISIBLE);
        } else {
            pdfPageViewHolder.imageView.setVisibility(View.VISIBLE);
            pdfPageViewHolder.zoomImageView.setVisibility(View.INVISIBLE);
        }


        // Both views are loaded on every bind. The padding slot passes null to the worker for
        // both.
        imageWorker.loadImage(renderingInformationHolder, pdfPageViewHolder.imageView);
        imageWorker.loadImage(setupZoomRenderingInformation(renderingInformationHolder, pdfPageViewHolder.zoomImageView), pdfPageViewHolder.zoomImageView);

        // Page gestures are taken only outside zoom mode and only for real pages; in zoom mode the
        // zoomable view receives touches itself.
        if(renderingInformationHolder != null && !zoomModeEnabled) {
            pdfPageViewHolder.gestureDetector.setVisibility(View.VISIBLE);
        } else {
            pdfPageViewHolder.gestureDetector.setVisibility(View.GONE);
        }

        pdfPageViewHolder.gestureDetector.setTag(position);

        // Scale gestures caught by the detector are handed to the zoomable view, which is also
        // given the plain image view it sits over.
        if(pdfPageViewHolder.zoomImageView instanceof Zoomable) {
            pdfPageViewHolder.gestureDetector.setOnScaleGestureListener(((Zoomable) pdfPageViewHolder.zoomImageView).getOnScaleGestureListener());
            ((Zoomable) pdfPageViewHolder.zoomImageView).setCoveredView(pdfPageViewHolder.imageView);
        }

        // The loading indicator is shown for every real page and hidden for the padding slot.
        if(renderingInformationHolder != null) {
            setLoadingVisibility(pdfPageViewHolder, true);
        } else {
            setLoadingVisibility(pdfPageViewHolder, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_image_fragment, parent, false);
        return new PdfPageViewHolder(view);
    }

    @Override
    public void onDrag(View view, float distanceX, float distanceY) {
        int position = (int)view.getTag();
        if(isPositionValid(position, renderingInformationHolders.size())) {
            PDFUtils.PdfRenderingInformationHolder movedPageRenderingInformationHolder = renderingInformationHolders.get(position);
            if(view instanceof Zoomable) {
                addZoomInformation(movedPageRenderingInformationHolder.getAttachmentId(), (Zoomable) view);
            }
            for(Zoomable otherZoomable : zoomables) {
                int otherPosition = otherZoomable.getPosition();
                if (otherPosition != position && otherPosition < renderingInformationHolders.size()) {
                    PDFUtils.PdfRenderingInformationHolder renderingInformationHolder = renderingInformationHolders.get(otherPosition);
                    if (TextUtils.equals(movedPageRenderingInformationHolder.getAttachmentId(), renderingInformationHolder.getAttachmentId())) {
                        otherZoomable.processDrag(distanceX, distanceY);
                    }
                }
            }
        }
    }

    @Override
    public void onScale(View view, float focusX, float focusY, float scaleFactor) {
        int position = (int)view.getTag();
        if(isPositionValid(position, renderingInformationHolders.size())) {
            PDFUtils.PdfRenderingInformationHolder movedPageRenderingInformationHolder = renderingInformationHolders.get(position);
            if(view instanceof Zoomable) {
                addZoomInformation(movedPageRenderingInformationHolder.getAttachmentId(), (Zoomable) view);
            }
            for(Zoomable otherZoomable : zoomables) {
                int otherPosition = otherZoomable.getPosition();
                if (otherPosition != position  && otherPosition < renderingInformationHolders.size()) {
                    PDFUtils.PdfRenderingInformationHolder renderingInformationHolder = renderingInformationHolders.get(otherPosition);
                    if (TextUtils.equals(movedPageRenderingInformationHolder.getAttachmentId(), renderingInformationHolder.getAttachmentId())) {
                        otherZoomable.processScale(focusX, focusY, scaleFactor);
                    }
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        final PdfPageViewHolder pdfPageViewHolder = (PdfPageViewHolder)holder;
        ImageWorker.cancelWork(pdfPageViewHolder.imageView);
        pdfPageViewHolder.imageView.setImageDrawable(null);
        pdfPageViewHolder.imageView.setImageBitmap(null);
        pdfPageViewHolder.imageView.removeOnLayoutChangeListener(imageViewOnLayoutChangeListener);
        pdfPageViewHolder.imageView.setOnTouchListener(null);

        ImageWorker.cancelWork(pdfPageViewHolder.zoomImageView);
        pdfPageViewHolder.zoomImageView.setImageDrawable(null);
        pdfPageViewHolder.zoomImageView.setImageBitmap(null);
        pdfPageViewHolder.zoomImageView.removeOnLayoutChangeListener(zoomImageViewOnLayoutChangeListener);
        if(pdfPageViewHolder.zoomImageView instanceof Zoomable) {
            ((Zoomable) pdfPageViewHolder.zoomImageView).setZoomListener(null);
            removeZoomable((Zoomable) pdfPageViewHolder.zoomImageView);
            ((Zoomable) pdfPageViewHolder.zoomImageView).setCoveredView(null);
        }
        pdfPageViewHolder.gestureDetector.setOnScaleGestureListener(null);

    }

    /**
     * Saves every pending entry, which rebinds the matching items, then empties the map and posts
     * the end event. Calling it with no edits only posts the event.
     */
    public void saveZooms() {
        for(String crop : attachmentIdToZoomInfoHolderMap.keySet()) {
            ZoomInfoHolder zoomInfoHolder = attachmentIdToZoomInfoHolderMap.get(crop);
            saveAttachmentZoomAndCrop(crop, zoomInfoHolder.offsetXPercentage, zoomInfoHolder.offsetYPercentage, zoomInfoHolder.zoom);
        }
        clearZoomInformation();
        BusProvider.getInstance().post(new PageZoomEndEvent());
    }

    /**
     * Nothing is rebound here, so view visibility only changes on the next bind, for example after
     * notifyDataChanged.
     */
    public void setZoomModeEnabled(boolean zoomModeEnabled) {
        this.zoomModeEnabled = zoomModeEnabled;
    }

    /**
     * Every position with the same attachment id gets the new annotation timestamp and is rebound.
     * An attachment can appear at more than one position.
     */
    public void updatePageAnnotations(PDFUtils.PdfRenderingInformationHolder renderingInformationHolder) {
        if(renderingInformationHolders != null && renderingInformationHolders.size() > 0) {
            int i = 0;
            for(PDFUtils.PdfRenderingInformationHolder rih : renderingInformationHolders) {
                if(rih.getAttachmentId().equals(renderingInformationHolder.getAttachmentId())) {
                    rih.setAnnotationUpdatedAt(renderingInformationHolder.getAnnotationUpdatedAt());
                    notifyItemChanged(i);
                }
                i++;
            }
        }
    }

    /**
     * Adds the zoom to every holder of the attachment and recomputes its custom zoom for the
     * stored display size before rebinding that position.
     */
    public void updatePageZoom(String attachmentId, Zoom pcoZoom) {
        if(renderingInformationHolders != null && renderingInformationHolders.size() > 0) {
            int i = 0;
            for(PDFUtils.PdfRenderingInformationHolder rih : renderingInformationHolders) {
                if(rih.getAttachmentId().equals(attachmentId)) {
                    rih.addCustomZoom(pcoZoom);
                    rih.setupCustomZoom(displayWidth, displayHeight);
                    notifyItemChanged(i);
                }
                i++;
            }
        }

    }

    /**
     * Like the other update methods, this rebinds everything only when the value actually changes.
     */
    public void updateScrollByHalfPagesVertically(boolean scrollByHalfPagesVertically) {
        if(this.scrollByHalfPagesVertically != scrollByHalfPagesVertically) {
            this.scrollByHalfPagesVertically = scrollByHalfPagesVertically;
            notifyDataChanged();
        }
    }

    /**
     * The direction affects the item count and view types, so a full rebind is needed, not item
     * updates.
     */
    public void updateScrollDirection(int scrollDirection) {
        if(this.scrollDirection != scrollDirection) {
            this.scrollDirection = scrollDirection;
            notifyDataChanged();
        }
    }

    /**
     * A full rebind is needed because the key label's visibility is only set in onBindViewHolder.
     */
    public void updateShowCurrentItemKey(boolean showCurrentItemKey) {
        if(this.showCurrentItemKey != showCurrentItemKey) {
            this.showCurrentItemKey = showCurrentItemKey;
            notifyDataChanged();
        }
    }

    /**
     * A full rebind is needed because the next-item label's visibility is only set in
     * onBindViewHolder.
     */
    public void updateShowNextItemPreview(boolean showNextItemPreview) {
        if(this.showNextItemPreview != showNextItemPreview) {
            this.showNextItemPreview = showNextItemPreview;
            notifyDataChanged();
        }
    }

    @Override
    public void updateSize(int pageContainerParentWidth, int pageContainerParentHeight) {
        if(this.pageContainerParentWidth != pageContainerParentWidth || this.pageContainerParentHeight != pageContainerParentHeight) {

            this.pageContainerParentWidth = pageContainerParentWidth;
            this.pageContainerParentHeight = pageContainerParentHeight;
            notifyDataChanged();
        }
    }

    /**
     * Looks up the views of one inflated page layout once, so binding does not search the tree
     * again.
     */
    class PdfPageViewHolder extends RecyclerView.ViewHolder {
        ViewGroup pageContainer;
        View imageLoadingVerticalHalfPages;
        View imageLoading;
        ImageView imageView;
        ImageView zoomImageView;
        PageGestureDetectorView gestureDetector;
        TextView nextItemPreview;
        TextView currentItemKey;

        PdfPageViewHolder(View itemView) {
            super(itemView);
            pageContainer = (ViewGroup) itemView.findViewById(R.id.pageContainer);
            imageLoadingVerticalHalfPages = itemView.findViewById(R.id.imageLoadingVerticalHalfPages);
            imageLoading = itemView.findViewById(R.id.imageLoading);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            zoomImageView = (ImageView) itemView.findViewById(R.id.zoomImageView);
            gestureDetector = (PageGestureDetectorView) itemView.findViewById(R.id.gesture_detector);
            nextItemPreview = (TextView) itemView.findViewById(R.id.next_item_preview);
            currentItemKey = (TextView) itemView.findViewById(R.id.current_item_key);
        }
    }

    /**
     * Items match when both attachment id and page number are equal. Whether the content is
     * unchanged is left to the holder's areRenderingContentsTheSame.
     */
    private class PdfRenderingInformationDiffCallback extends DiffUtil.Callback {

        List<PDFUtils.PdfRenderingInformationHolder> newPdfRenderingInformationHolders;
        List<PDFUtils.PdfRenderingInformationHolder> oldPdfRenderingInformationHolders;

        public PdfRenderingInformationDiffCallback(List<PDFUtils.PdfRenderingInformationHolder> newPdfRenderingInformationHolders,
                                                   List<PDFUtils.PdfRenderingInformationHolder> oldPdfRenderingInformationHolders) {
            this.newPdfRenderingInformationHolders = newPdfRenderingInformationHolders;
            this.oldPdfRenderingInformationHolders = oldPdfRenderingInformationHolders;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldPdfRenderingInformationHolders.get(oldItemPosition).areRenderingContentsTheSame(newPdfRenderingInformationHolders.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return TextUtils.equals(oldPdfRenderingInformationHolders.get(oldItemPosition).getAttachmentId(),
                        newPdfRenderingInformationHolders.get(newItemPosition).getAttachmentId()) &&
                   oldPdfRenderingInformationHolders.get(oldItemPosition).getAttachmentPage() ==
                        newPdfRenderingInformationHolders.get(newItemPosition).getAttachmentPage();
        }

        @Override
        public int getNewListSize() {
            return newPdfRenderingInformationHolders.size();
        }

        @Override
        public int getOldListSize() {
            return oldPdfRenderingInformationHolders.size();
        }
    }

    /**
     * Marks the copies given to the worker for the zoomable view; its createClone keeps that
     * subclass.
     */
    private class ZoomingPdfRenderingInformationHolder extends PDFUtils.PdfRenderingInformationHolder implements ImageWorker.ForZooming {

        @Override
        public ZoomingPdfRenderingInformationHolder createClone() {
            ZoomingPdfRenderingInformationHolder clone = new ZoomingPdfRenderingInformationHolder();
            copyToTarget(clone);
            return clone;
        }

    }

    /**
     * Loads again only when the view has bounds that are not all zero and differ from the previous
     * ones. A layout that keeps the same bounds does not trigger a second load.
     */
    private View.OnLayoutChangeListener imageViewOnLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int previousLeft, int previousTop, int previousRight, int previousBottom) {
            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                if (left != previousLeft || top != previousTop || right != previousRight || bottom != previousBottom) {
                    int adapterPosition = (int)view.getTag();
                    PDFUtils.PdfRenderingInformationHolder renderingInformation =
                            getItem(adapterPosition);
                    imageWorker.loadImage(renderingInformation, (ImageView)view);

                }
            }
        }
    };

    /**
     * Same rule as the plain listener, but it redoes setupZoomRenderingInformation, so the zoom
     * settings are applied again before the unzoomed copy is loaded.
     */
    private View.OnLayoutChangeListener zoomImageViewOnLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int previousLeft, int previousTop, int previousRight, int previousBottom) {
            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                if (left != previousLeft || top != previousTop || right != previousRight || bottom != previousBottom) {
                    int adapterPosition = (int)view.getTag();
                    PDFUtils.PdfRenderingInformationHolder renderingInformation =
                            getItem(adapterPosition);
                    imageWorker.loadImage(setupZoomRenderingInformation(renderingInformation, (ImageView)view), (ImageView)view);
                }
            }
        }
    };


}
