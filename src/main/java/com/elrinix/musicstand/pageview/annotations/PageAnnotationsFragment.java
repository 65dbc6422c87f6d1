/*
 * Runs an annotation editor over one PDF page. The page is rendered to a bitmap at the current
 * zoom and offset, stored annotations are drawn on top, and a FreehandAnnotationsView plus
 * overlaid TextViews let the user draw, highlight, erase, place and drag text. A page render goes
 * renderPdfPage, onPdfRenderingComplete, renderAnnotationsAsynch, onAnnotationRenderingComplete,
 * then the view's bitmap; onBitmapSet then reveals the tools. A separate unzoomed render fills
 * zoomImageView, whose pan and pinch gestures update zoomInfoHolder and trigger a page re-render
 * on release. Loaders fetch menu parameters, switch the annotation source or merge another
 * source's annotations, and bus events connect the fragment to its parent; editing is allowed only
 * while the current user's own annotation for this attachment is shown.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.annotations.AnnotationConstants;
import com.elrinix.musicstand.annotations.AnnotationUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.bitmaputil.BitmapSetListener;
import com.elrinix.musicstand.bitmaputil.ImageWorker;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.pageview.OverlayFilterClearable;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationSourceUpdatedEvent;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationsChangedEvent;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationsUpdatedEvent;
import com.elrinix.musicstand.pageview.annotations.events.AttachmentAnnotationSourceSelectionEvent;
import com.elrinix.musicstand.pageview.annotations.events.PageAnnotationsConflictResolutionEvent;
import com.elrinix.musicstand.pageview.annotations.events.PageAnnotationsEndEvent;
import com.elrinix.musicstand.pageview.annotations.events.PageAnnotationsInitiationCompleteEvent;
import com.elrinix.musicstand.pageview.annotations.loaders.AnnotationOptionsParametersLoader;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.LoadAttachmentAnnotation;
import com.elrinix.musicstand.pageview.zooming.MusicStandTouchImageView;
import com.elrinix.musicstand.pageview.zooming.ZoomInfoHolder;
import com.elrinix.musicstand.pageview.zooming.ZoomListener;
import com.elrinix.musicstand.pageview.zooming.Zoomable;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPage;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.musicstand.views.CircleView;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.attachments.loaders.CombineAnnotationsLoader;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotationHelper;
import com.elrinix.pco.models.annotations.projects.Canvas;
import com.elrinix.pco.models.annotations.projects.Drawing;
import com.elrinix.pco.models.annotations.projects.Text;
import com.elrinix.pco.utils.DisplayUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.squareup.otto.Subscribe;

/**
 * The fragment passes itself as the callback to its own asynchronous work: PDF rendering completes
 * in onPdfRenderingComplete and annotation rendering in onAnnotationRenderingComplete. The
 * annotations view reports bitmap and drawing-queue events here, its size changes arrive through
 * onLayoutChange, and the color spinner reports selections through onItemSelected.
 */
public class PageAnnotationsFragment extends BusAwareFragment implements BitmapSetListener,
        AdapterView.OnItemSelectedListener,
        PDFUtils.PdfRenderingCompleteListener,
        AnnotationUtils.AnnotationRenderingCompleteListener, FreehandAnnotationsView.DrawingQueueListener,
        View.OnLayoutChangeListener {

    public static final String TAG = PageAnnotationsFragment.class.getSimpleName();

    /**
     * Tool mode codes go straight to annotationsView.setToolMode and are persisted under
     * ANNOTATION_TOOL_MODE, so stored preferences depend on these numbers staying the same.
     * TOOL_MODE_NONE is also the value used when nothing is stored, and the value activateTool
     * falls back to for any code it does not recognise.
     */
    private static final int TOOL_MODE_NONE = -1;
    private static final int TOOL_MODE_PEN = 0;
    private static final int TOOL_MODE_HIGHLIGHTER = 1;
    private static final int TOOL_MODE_ERASER = 2;
    private static final int TOOL_MODE_TEXT = 3;

    /**
     * Shared preference keys for the tool settings. setupInitialToolModeValues reads them in
     * onCreate and saveToolModeValues writes them in onDestroy.
     */
    private static final String ANNOTATION_TOOL_MODE = "tool_mode_key";
    private static final String PEN_TOOL_COLOR = "pen_tool_color_key";
    private static final String HIGHLIGHTER_TOOL_COLOR = "highlighter_tool_color_key";
    private static final String PEN_TOOL_SIZE = "pen_tool_size_key";
    private static final String HIGHLIGHTER_TOOL_SIZE = "highlighter_tool_size_key";
    private static final String TEXT_TOOL_COLOR = "text_tool_color_key";
    private static final String TEXT_TOOL_SIZE = "text_tool_size_key";
    private static final String TEXT_TOOL_FONT = "text_tool_font_key";
    private static final String TEXT_TOOL_COLOR_NAME = "text_tool_color_name_key";

    // ========================================================================
    // fragment vars
    // ========================================================================
    private final AttachmentPage attachmentPage = new AttachmentPage();

    /**
     * These three flags feed onPrepareOptionsMenu only. After changing any of them, call
     * invalidateOptionsMenu, or the menu keeps showing the old enabled state.
     */
    private boolean annotationUndoAllowed = false;
    private boolean annotationDeletionAllowed = false;
    private boolean annotationDoneAllowed = false;
    /**
     * True while an undo re-render is in flight. It disables the undo item, and it makes
     * onOptionsItemSelected swallow every menu item until the render callback clears it.
     */
    private boolean processingUndo = false;
    /**
     * Set by AnnotationsUpdatedEvent. When a new annotation source is selected while this is true,
     * the current edits are first handed to the parent activity.
     */
    private boolean annotationsUpdated;
    /**
     * These three fields hold the annotation source to load: its timestamp, its attachment id and
     * its user id. createLoadAttachmentUserAnnotationLoaderArgs builds the load loader's arguments
     * from them, and they survive recreation through the instance state.
     */
    private String annotationUpdatedAt;
    private int currentUserId;
    private String annotationAttachmentId;
    /**
     * Initialised from the rendering holder in onCreate, then replaced by the saved value in
     * onViewCreated and by each source-selection event.
     */
    private int annotationUserId;
    /**
     * These mirror the view model's LiveData values. processPageRenderingStateChange reads them to
     * enable or disable the tool buttons and the zoom button.
     */
    private boolean renderingPage = false;
    private boolean renderingZoomPage = false;
    /**
     * True from the load loader's creation until its result arrives. It is restored from saved
     * state so that onBitmapSet can restart a load that was interrupted.
     */
    private boolean attachmentAnnotationLoading;
    /**
     * Comes either from instance state or from setSavedAnnotation. When the current user's own
     * annotations are shown, onPdfRenderingComplete uses it in preference to whatever annotation
     * the view holds.
     */
    private AttachmentAnnotation savedAnnotation;
    private SharedPreferences prefs;

    /**
     * Supplied through the fragment arguments. It describes the file, page, attachment, zoom and
     * offsets, and it records which attachment and user the displayed annotations come from.
     */
    private PDFUtils.PdfRenderingInformationHolder pdfRenderingInformationHolder;
    private AlertDialog clearAllAlert;
    /**
     * The latest page bitmap with annotations drawn on it. The rendering and undo callbacks
     * replace it, and onAnnotationRenderingComplete hands it to the view.
     */
    private Bitmap annotatedBitmap;

    //
    // tool mode vars
    //
    private int toolMode = TOOL_MODE_NONE;

    /**
     * Every tool setting starts at -1 and is replaced in onCreate by the stored value, or by the
     * matching default when nothing is stored.
     */
    private int penToolColor = -1;
    private int penToolSize = -1;
    private int highlighterToolColor = -1;
    private int highlighterToolSize = -1;
    private int textToolColor= -1;
    private String textToolColorName;
    private int textToolSize= -1;
    private String textToolFont;

    /**
     * Defaults for first use. The two brush-size defaults also stand in for a size of 0 in
     * setBrushSize.
     */
    private int DEFAULT_PEN_COLOR = Color.RED;
    private int DEFAULT_PEN_SIZE = 2;
    private int DEFAULT_HIGHLIGHTER_COLOR = Color.YELLOW;
    private int DEFAULT_HIGHLIGHTER_SIZE = 26;
    private int DEFAULT_TEXT_COLOR = 0xFFFF8000;
    private String DEFAULT_TEXT_COLOR_NAME = "orange";
    private int DEFAULT_TEXT_SIZE = 25;
    private String DEFAULT_TEXT_FONT = "Arial";

    /**
     * Holds one TextView per text annotation shown on this page. A view's position in this list is
     * the "index" extra sent to the text settings activity, and deleteAnnotationText and
     * saveAnnotationText use that index to find the view again.
     */
    private final List<TextView> textViews = new ArrayList<>();
    /**
     * Holds a text-settings result tagged with "text_annotation_action": 0 means save and 1 means
     * delete. If the views are rebuilt before the result is applied, displayTextViews replays it
     * against the new list; applying it in any path sets this back to null.
     */
    private Intent possiblyOrphanedTextAnnotationData = null;

    /**
     * Rounded strings from the last page render, used by renderPdfPage to skip renders that would
     * change nothing. They start as null, so the first call always renders.
     */
    private String lastZoomString = null;
    private String lastOffsetXString = null;
    private String lastOffsetYString = null;

    /**
     * Counts page renders that have not finished. renderPdfPage increments it and
     * onAnnotationRenderingComplete decrements it, never below 0. onBitmapSet shows the annotation
     * frame only when it is 0.
     */
    private int renderingCount = 0;

    /**
     * Set when a text result edits or deletes text. onResume then posts the update and change
     * events once and clears the flag.
     */
    private boolean pendingCommandAnnotationsUpdated;

    // ========================================================================
    // Dependencies
    // ========================================================================
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private final ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();
    private final KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().createKeysDataHelper();
    private final AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();

    // ========================================================================
    // View vars
    // ========================================================================
    private FreehandAnnotationsView annotationsView;
    private FrameLayout annotationsFrame;
    private ImageButton annotationsButton;
    private ImageButton zoomButton;
    private ImageButton penButton;
    private ImageButton highlighterButton;
    private ImageButton eraserButton;
    private ImageButton textButton;
    private Spinner colorSpinner;
    private ImageButton sizeButton;
    private ImageView zoomImageView;
    /**
     * Null until the first pan or zoom gesture. After that it takes precedence over the holder's
     * zoom and offsets in renderPdfPage and setupZoomImageView, and it is kept across recreation.
     */
    private ZoomInfoHolder zoomInfoHolder;
    /**
     * The unzoomed page without annotations. renderZoomPageAnnotations draws onto a copy of it, so
     * this bitmap can be reused every time the annotations change.
     */
    private Bitmap zoomBitmapClean;
    private View annotationsZoomContainer;
    /**
     * Created anew by each renderZoomPage and marked as coming from zoom. The zoom renders use it
     * in place of attachmentPage, so their page geometry is kept separate from the main view's.
     */
    private AttachmentPage zoomAttachmentPage;

    private View loadingIndicator;
    private View imageLoading;
    private PopupWindow brushSizePopupWindow;
    /**
     * True between the touch-down and touch-up of a zoom gesture. While it is set, renderPdfPage
     * and onBitmapSet leave the zoom preview showing instead of bringing back the annotation
     * frame.
     */
    private boolean actionRunning;

    private PageAnnotationsViewModel pageAnnotationsViewModel;

    /**
     * Attached to the annotation frame and consumes every touch. When the shown annotation is not
     * the current user's, touches are simply absorbed.
     */
    private final View.OnTouchListener annotationsFrameOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isCurrentUserAnnotationDisplayed()) {
                return true;
            }
            // In text mode, the first touch-down detaches this listener before starting new text,
            // so a second tap cannot open another text. The listener is attached again either by
            // the settings result callback or by initiateNewText when the tap misses the page
            // bitmap.
            if (toolMode == TOOL_MODE_TEXT) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    annotationsFrame.setOnTouchListener(null);
                    initiateNewText(event.getX(), event.getY());
                }
            }
            return true;
        }
    };

    /**
     * Outside text mode this returns false, so the long click is not consumed and normal handling
     * continues.
     */
    private final View.OnLongClickListener textViewOnLongClickListener = v -> {
        if (toolMode == TOOL_MODE_TEXT) {
            // Posting this event marks the annotations as updated before the drag begins;
            // TextDragListener stores the moved position when the drop lands.
            getScopedBus().post(new AnnotationsUpdatedEvent());
            // the dragged view itself travels as the drag's local state
            ViewUtils.startDragAndDrop(v, ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), v, 0);
            return true;
        }
        return false;
    };

    /**
     * In text mode, opens the settings screen for the tapped text. The view's position in
     * textViews is passed along so the result can find the same view again.
     */
    private final View.OnClickListener textViewOnClickListener = v -> {
        if (toolMode == TOOL_MODE_TEXT) {
            int index = textViews.indexOf(v);
            initiateTextSettings((TextView) v, index);
        }
    };

    /**
     * Handles results from the text settings screen. Three result codes are acted on; any other
     * code only restores the frame's touch listener.
     */
    private final ActivityResultLauncher<Intent> openTextAnnotationSettingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // New text detached the frame's touch listener on its first touch-down.
                        // Restoring it first lets the next tap start text again, whatever the
                        // result was.
                        annotationsFrame.setOnTouchListener(annotationsFrameOnTouchListener);
                        switch (result.getResultCode()) {
                            // New text opens this screen with false as createIntent's second
                            // argument, and existing text opens it with true. This code removes
                            // the text only when the returned "edit_mode" extra is false; a null
                            // intent changes nothing.
                            case 1:
                                if (result.getData() != null) {
                                    boolean isNewText = result.getData().getBooleanExtra("edit_mode", true);
                                    // text that was not opened in edit mode is new text whose creation was
                                    // cancelled, so it is removed
                                    if (!isNewText) {
                                        deleteAnnotationText(result.getData());
                                    }
                                }
                                // non-new text doesn't need to be removed
                                break;
                            // Deletes the text and also keeps the intent marked for deletion. If
                            // the view is found, deleteAnnotationText clears the stash; if the
                            // list was rebuilt in the meantime, displayTextViews replays the
                            // delete later.
                            case 3:
                                pendingCommandAnnotationsUpdated = true;
                                possiblyOrphanedTextAnnotationData = result.getData();
                                if (possiblyOrphanedTextAnnotationData != null) {
                                    possiblyOrphanedTextAnnotationData.putExtra("text_annotation_action", 1);
                                }
                                deleteAnnotationText(result.getData());
                                break;
                            // A save with null or empty text is handled as a deletion (action 1).
                            // Otherwise the text is saved, and the intent is stashed with action 0
                            // so a rebuild can replay the save.
                            case 2:
                                pendingCommandAnnotationsUpdated = true;
                                String text = null;
                                if (result.getData() != null) {
                                    text = result.getData().getStringExtra("text");
                                }
                                if (text == null || "".equals(text)) {
                                    // text saved with no content is deleted
                                    possiblyOrphanedTextAnnotationData = result.getData();
                                    if (possiblyOrphanedTextAnnotationData != null) {
                                        possiblyOrphanedTextAnnotationData.putExtra("text_annotation_action", 1);
                                    }
                                    deleteAnnotationText(result.getData());
                                } else {
                                    possiblyOrphanedTextAnnotationData = result.getData();
                                    if (possiblyOrphanedTextAnnotationData != null) {
                                        possiblyOrphanedTextAnnotationData.putExtra("text_annotation_action", 0);
                                    }
                                    saveAnnotationText(result.getData());
                                }
                                break;
                        }
                    });

    /**
     * Runs once, after the new TextView's first layout, and removes itself so later layouts do not
     * create a second Text. It waits for layout because getHeight() returns 0 until the view has
     * been measured.
     */
    private final View.OnLayoutChangeListener newTextViewOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The position is stored as a fraction of the zoomed page. Take the view's
            // translation, remove the view's final offset and its left edge, then add back the
            // page scroll and divide by the zoomed width. Example: translation 300, final offset
            // 20, left 0, page offset 100, zoomed width 1000 gives (300 - 20 - 0 + 100) / 1000 =
            // 0.38.
            view.removeOnLayoutChangeListener(this);
            // convert the view's position into fractions of the zoomed page
            float xPercentage = (view.getTranslationX() - annotationsView.getFinalOffsetX() - annotationsView.getLeft() + attachmentPage.getOffsetX()) / attachmentPage.getZoomedWidth();
            // The y fraction follows the same formula, except that it also subtracts the view's
            // height.
            float yPercentage = (view.getTranslationY() - view.getHeight() - annotationsView.getFinalOffsetY() - annotationsView.getTop() + attachmentPage.getOffsetY()) / attachmentPage.getZoomedHeight();

            // The new Text starts with an empty value and the current text-tool font, size and
            // color name. The tool size is converted to the drawing text size that Text stores.
            Text textAnnotation = Text.createText(
                    xPercentage,
                    yPercentage, textToolFont, PageAnnotationsUtils.convertToolSizeToDrawingTextSize(textToolSize),
                    textToolColorName, "");
            // The Text is kept as the view's tag. Clicks, drags, saves and deletes all get back to
            // the model object through this tag.
            view.setTag(textAnnotation);
            annotationsView.addTextToAnnotation(textAnnotation, attachmentPage.getPage(), false);

            // The intent carries the view's index in textViews, so the result callback can find
            // this view again.
            Intent data = AnnotationTextActivity.createIntent(getActivity(),
                    false,
                    textToolFont,
                    textToolSize,
                    textToolColorName,
                    textAnnotation.getColor().getColorValue(),
                    "",
                    textViews.indexOf(view));

            openTextAnnotationSettingsLauncher.launch(data);
        }
    };

    /**
     * Does nothing except remove itself after one layout pass.
     */
    private final View.OnLayoutChangeListener textViewOnLayoutChangeListener =
            new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            view.removeOnLayoutChangeListener(this);
        }
    };

    /**
     * Ignores zero-sized bounds and bounds that have not changed. Any real size change of the zoom
     * preview re-renders it at the new width and height.
     */
    private final View.OnLayoutChangeListener zoomImageViewOnLayoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return;
        }
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
            return;
        }
        renderZoomPage();
    };

    /**
     * On every drag or scale of the zoom preview, copies its zoom and offset percentages into
     * zoomInfoHolder. The next page render uses those values.
     */
    private final ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void onDrag(View v, float panX, float panY) {
            if (v instanceof Zoomable) {
                addZoomInformation((Zoomable) v);
            }
        }
        @Override
        public void onScale(View v, float scaleFactor, float originXScreen, float originYScreen) {
            if (v instanceof Zoomable) {
                addZoomInformation((Zoomable) v);
            }
        }
    };

    /**
     * On touch-down, swaps the annotation frame for the zoom preview, so the gesture moves the
     * cheap unzoomed image. On touch-up, asks renderPdfPage to render the page at the new zoom.
     */
    private final MusicStandTouchImageView.TouchStateListener touchStateListener = new MusicStandTouchImageView.TouchStateListener() {
        @Override
        public void onActionDown() {
            actionRunning = true;
            zoomImageView.setVisibility(View.VISIBLE);
            annotationsFrame.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onActionUp() {
            actionRunning = false;
            // If the rounded zoom and offsets have not changed, renderPdfPage only swaps the frame
            // back in; otherwise it starts a full render.
            renderPdfPage();
        }
    };

    /**
     * Loads the plan, song and arrangement parameters that the annotation source dialog needs. A
     * result refreshes the menu and the annotations button; a null result leaves both disabled.
     */
    private final LoaderManager.LoaderCallbacks<AnnotationOptionsParameters> annotationOptionsParametersLoaderHandler = new LoaderManager.LoaderCallbacks<AnnotationOptionsParameters>() {
        @Override
        public Loader<AnnotationOptionsParameters> onCreateLoader(int id, Bundle args) {
            return new AnnotationOptionsParametersLoader(getActivity(),
                    pdfRenderingInformationHolder.getPlanItemId(),
                    pdfRenderingInformationHolder.getAttachmentId(),
                    planItemsDataHelper,
                    attachmentsDataHelper,
                    arrangementsDataHelper,
                    keysDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<AnnotationOptionsParameters> loader, AnnotationOptionsParameters data) {
            annotationOptionsParameters = data;
            requireActivity().invalidateOptionsMenu();
            updateAnnotationsButtonState();
        }

        @Override
        public void onLoaderReset(Loader<AnnotationOptionsParameters> loader) {}
    };

    /**
     * Runs when a conflict is resolved. It merges annotations from another source into this
     * attachment's annotations for the current user, or replaces them, according to the "replace"
     * argument.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> combineAnnotationsLoaderHandler = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            String wantedAnnotationAttachmentId = args.getString("attachment_id");
            String fromAnnotationAttachmentId = args.getString("from_attachment_id");
            int fromAnnotationUserId = args.getInt("from_user_id");
            boolean replace = args.getBoolean("replace");

            // Before loading, the holder's source is pointed at this attachment and the current
            // user and broadcast on the bus. After the merge, the shown annotation therefore
            // counts as the current user's own and can be edited.
            pdfRenderingInformationHolder.setAnnotationAttachmentId(pdfRenderingInformationHolder.getAttachmentId());
            pdfRenderingInformationHolder.setAnnotationUserId(currentUserId);
            getScopedBus().post(new AnnotationSourceUpdatedEvent(pdfRenderingInformationHolder));
            AttachmentAnnotation current = null;
            if (getActivity() instanceof AnnotationsParent) {
                current = ((AnnotationsParent) getActivity()).getAnnotations(wantedAnnotationAttachmentId);
            }
            return new CombineAnnotationsLoader(
                    getActivity(),
                    wantedAnnotationAttachmentId,
                    fromAnnotationAttachmentId,
                    fromAnnotationUserId,
                    replace,
                    current,
                    peopleDataHelper,
                    attachmentAnnotationsDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
            // On success, the zoom preview is redrawn ignoring the view's annotation, and the page
            // annotations are rendered with null passed as the current annotation instead of the
            // view's copy.
            if (success) {
                renderZoomPageAnnotations(true, currentUserId);
                AnnotationUtils.getInstance().renderAnnotationsAsynch(
                        null,
                        pdfRenderingInformationHolder.getAttachmentId(),
                        pdfRenderingInformationHolder.getAnnotationAttachmentId(),
                        currentUserId,
                        pdfRenderingInformationHolder.getAttachmentPage(),
                        annotationsView.getAnnotatedBitmap(),
                        annotationsView.getAnnotationFreeBitmap(),
                        true,
                        false,
                        getActivity(),
                        attachmentPage,
                        new AnnotationUtils.AnnotationRenderingCompleteListener() {
                            @Override
                            public void onAnnotationRenderingComplete(AttachmentAnnotation renderedAnnotation) {
                                // The callback can arrive after the fragment was removed or its
                                // view destroyed, so it does nothing in that case.
                                if (
                                        isAdded()
                                                && !isRemoving()
                                                && annotationsView != null
                                ) {
                                    annotatedBitmap = annotationsView.getAnnotatedBitmap();
                                    annotationsView.invalidateView();
                                    // The merged result always belongs to the current user on this
                                    // attachment, so deletion, touch and the stored tool are
                                    // enabled without the ownership check that the load loader
                                    // does.
                                    annotationDeletionAllowed = true;
                                    annotationDoneAllowed = true;
                                    displayTextViews(renderedAnnotation);
                                    annotationsView.setAnnotation(renderedAnnotation);
                                    activateTouch();
                                    activateTool();
                                    if (isAdded()) {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                    startAttachmentAnnotationUserIdUpdate(renderedAnnotation.getAttachmentId(), renderedAnnotation.getUserId());
                                }
                            }
                        });
            } else {
                UserAlertUtils.showUserAlert(getActivity(), getString(R.string.annotations_combine_error_text), null);
            }
            // The loader is destroyed after each result. The next initLoader with this id then
            // creates a fresh loader with the new arguments instead of handing back the cached
            // result.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {}
    };

    /**
     * Loads the annotation of the selected attachment and user. While it runs, the loading
     * indicator shows and tools and touch are disabled.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> loadAttachmentAnnotationLoaderHandler = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            setAttachmentAnnotationLoading(true);
            // These locals come from the bundle, which was built from the fields of the same name.
            // onLoadFinished reads the fields directly.
            String annotationAttachmentId = args.getString(PageAnnotationsFragment.ANNOTATION_ATTACHMENT_ID_PARAM_KEY);
            int annotationUserId = args.getInt(PageAnnotationsFragment.ANNOTATION_USER_ID_PARAM_KEY);

            return new LoadAttachmentAnnotation(getActivity(),
                    annotationAttachmentId,
                    annotationUserId,
                    attachmentsDataHelper,
                    attachmentAnnotationsDataHelper,
                    peopleDataHelper,
                    attachmentApi);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
            setAttachmentAnnotationLoading(false);
            // Records the chosen source ids. The parent's cached annotation is reused only when it
            // belongs to the requested user and that user is the current user; otherwise null is
            // passed so the loaded annotation is rendered.
            if (success) {
                ServicesUtils.updateAttachmentAnnotationSourceIds(
                        pdfRenderingInformationHolder.getAttachmentId(),
                        annotationAttachmentId, annotationUserId, getActivity());
                AttachmentAnnotation current = null;
                if (getActivity() instanceof AnnotationsParent) {
                    current = ((AnnotationsParent) getActivity()).getAnnotations(annotationAttachmentId);
                }
                if (current != null && current.getUserId() != annotationUserId) {
                    current = null;
                }
                if (annotationUserId != currentUserId) {
                    current = null;
                }
                AnnotationUtils.getInstance().renderAnnotationsAsynch(
                        current,
                        pdfRenderingInformationHolder.getAttachmentId(),
                        annotationAttachmentId,
                        annotationUserId,
                        pdfRenderingInformationHolder.getAttachmentPage(),
                        annotationsView.getAnnotatedBitmap(),
                        annotationsView.getAnnotationFreeBitmap(),
                        true,
                        false,
                        getActivity(),
                        attachmentPage,
                        renderedAnnotation -> {
                            if (
                                    isAdded()
                                            && !isRemoving()
                                            && annotationsView != null
                            ) {
                                annotatedBitmap = annotationsView.getAnnotatedBitmap();
                                annotationsView.invalidateView();
                                annotationDoneAllowed = true;
                                displayTextViews(renderedAnnotation);
                                annotationsView.setAnnotation(renderedAnnotation);
                                // Editing is enabled only when the rendered annotation belongs to
                                // the current user and to this attachment. In any other case touch
                                // and tools are turned off, and useNoTool(false) shows the zoom
                                // container while keeping toolMode, so the chosen tool comes back
                                // when editing is allowed again.
                                if (currentUserId != annotationsView.getAnnotation().getUserId()
                                        || !TextUtils.equals(pdfRenderingInformationHolder.getAttachmentId(),
                                        annotationsView.getAnnotation().getAttachmentId())) {
                                    annotationDeletionAllowed = false;
                                    deactivateTouch();
                                    deactivateTools();
                                    useNoTool(false);
                                } else {
                                    annotationDeletionAllowed = true;
                                    activateTouch();
                                    activateTool();
                                }
                                if (isAdded()) {
                                    requireActivity().invalidateOptionsMenu();
                                }
                                startAttachmentAnnotationUserIdUpdate(renderedAnnotation.getAttachmentId(), renderedAnnotation.getUserId());
                            }
                        });
                // The holder and the bus listeners are updated to the new source.
                // isCurrentUserAnnotationDisplayed reads these holder values.
                pdfRenderingInformationHolder.setAnnotationUserId(annotationUserId);
                pdfRenderingInformationHolder.setAnnotationAttachmentId(annotationAttachmentId);
                pdfRenderingInformationHolder.setAnnotationUpdatedAt(annotationUpdatedAt);
                getScopedBus().post(new AnnotationSourceUpdatedEvent(pdfRenderingInformationHolder));
            } else {
                UserAlertUtils.showUserAlert(getActivity(), getString(R.string.annotations_load_error_text), null, Gravity.CENTER);
            }
            // Destroyed so that a later source selection, which reuses this id, creates a new
            // loader with the new arguments.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {}
    };


    // ========================================================================
    // Constructors
    // ========================================================================
    public PageAnnotationsFragment() {
    }

    /**
     * The holder is stored under "image_data_extra". onCreate reads it back through
     * requireArguments, so a fragment created without this factory has no arguments to read.
     */
    public static PageAnnotationsFragment newInstance(PDFUtils.PdfRenderingInformationHolder information) {
        PageAnnotationsFragment fragment = new PageAnnotationsFragment();
        Bundle args = new Bundle();
        args.putParcelable("image_data_extra", information);
        fragment.setArguments(args);
        return fragment;
    }

    //-------------------------------------------------------------------------
    // Lifecycle methods
    //-------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be set before setupInitialToolModeValues, which reads the stored tool
        // settings from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setHasOptionsMenu(true);
        setupInitialToolModeValues();
        Bundle args = requireArguments();
        pdfRenderingInformationHolder = args.getParcelable("image_data_extra");
        // The source user starts as the holder's value. onViewCreated replaces it with the saved
        // value when the fragment is recreated.
        annotationUserId = pdfRenderingInformationHolder.getAnnotationUserId();
        annotationUndoAllowed = false;
        annotationDeletionAllowed = false;
        annotationDoneAllowed = false;
        // Registering on the scoped bus is what delivers the @Subscribe events to this fragment.
        getScopedBus().register(this);
        pageAnnotationsViewModel = new ViewModelProvider(this).get(PageAnnotationsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isClearAllAlertShowing = false;
        // The restored annotation and the dialog flag are read here, before the views that use
        // them are created.
        if (savedInstanceState != null) {
            savedAnnotation = savedInstanceState.getParcelable(SAVED_ANNOTATION);
            isClearAllAlertShowing = savedInstanceState.getBoolean(SAVED_CLEAR_ALL_ALERT_SHOWING);
        }
        View customActionBarView = inflater.inflate(R.layout.annotations_custom_actionbar, container, false);
        setupToolbar(customActionBarView);

        annotationsButton = customActionBarView.findViewById(R.id.annotations_button);
        // The annotations button is null-checked, unlike the other action bar views.
        if (annotationsButton != null) {
            annotationsButton.setEnabled(false);
            annotationsButton.setVisibility(View.INVISIBLE);
            annotationsButton.setOnClickListener(v -> showAnnotationsSelectionDialog());
        }
        zoomButton = customActionBarView.findViewById(R.id.zoom_button);
        zoomButton.setEnabled(false);
        zoomButton.setVisibility(View.INVISIBLE);
        zoomButton.setOnClickListener(v -> useNoTool(true));
        penButton = customActionBarView.findViewById(R.id.pen_button);
        penButton.setEnabled(false);
        penButton.setVisibility(View.INVISIBLE);
        // When someone else's annotation is shown, each tool button opens the edit-conflict dialog
        // instead of switching tools. A tool switch also needs the view's drawing phase to be 0;
        // in any other phase the tap is ignored.
        penButton.setOnClickListener(v -> {
            if (!isCurrentUserAnnotationDisplayed()) {
                showAnnotationEditConflictDialog(pdfRenderingInformationHolder);
            } else if (annotationsView.getDrawingPhase() == 0) {
                usePen();
            }
        });
        highlighterButton = customActionBarView.findViewById(R.id.highlighter_button);
        highlighterButton.setEnabled(false);
        highlighterButton.setVisibility(View.INVISIBLE);
        highlighterButton.setOnClickListener(v -> {
            if (!isCurrentUserAnnotationDisplayed()) {
                showAnnotationEditConflictDialog(pdfRenderingInformationHolder);
            } else if (annotationsView.getDrawingPhase() == 0) {
                useHighlighter();
            }
        });
        eraserButton = customActionBarView.findViewById(R.id.eraser_button);
        eraserButton.setEnabled(false);
        eraserButton.setVisibility(View.INVISIBLE);
        eraserButton.setOnClickListener(v -> {
            if (!isCurrentUserAnnotationDisplayed()) {
                showAnnotationEditConflictDialog(pdfRenderingInformationHolder);
            } else if (annotationsView.getDrawingPhase() == 0) {
                useEraser();
            }
        });
        textButton = customActionBarView.findViewById(R.id.text_button);
        textButton.setEnabled(false);
        textButton.setVisibility(View.INVISIBLE);
        textButton.setOnClickListener(v -> {
            if (!isCurrentUserAnnotationDisplayed()) {
                showAnnotationEditConflictDialog(pdfRenderingInformationHolder);
            } else if (annotationsView.getDrawingPhase() == 0) {
                useTextTool();
            }
        });
        colorSpinner = customActionBarView.findViewById(R.id.color_spinner);
        colorSpinner.setEnabled(false);
        colorSpinner.setVisibility(View.INVISIBLE);
        sizeButton = customActionBarView.findViewById(R.id.size_button);
        sizeButton.setEnabled(false);
        sizeButton.setVisibility(View.INVISIBLE);
        // The brush size popup follows the same ownership check as the tool buttons, but it has no
        // drawing-phase check.
        sizeButton.setOnClickListener(v -> {
            if (!isCurrentUserAnnotationDisplayed()) {
                showAnnotationEditConflictDialog(pdfRenderingInformationHolder);
            } else {
                showBrushSizeSettings(sizeButton);
            }
        });

        View v = inflater.inflate(R.layout.annotations_fragment, container, false);
        annotationsView = v.findViewById(R.id.freehand_annotations_view);
        annotationsView.setBitmapSetListener(this);
        annotationsView.setKeepScreenOn(true);
        annotationsFrame = v.findViewById(R.id.annotations_container);
        // The frame receives the drag events for the text views. TextDragListener moves the
        // dragged view and updates its Text.
        annotationsFrame.setOnDragListener(new TextDragListener());
        annotationsZoomContainer = v.findViewById(R.id.annotations_zoom_container);
        annotationsZoomContainer.setVisibility(View.INVISIBLE);
        View alertLayout = inflater.inflate(R.layout.clear_all_annotations_alert, container, false);
        // Clear-all dialog: cancel only closes it, while the other two buttons clear this page or
        // every page before closing.
        alertLayout.findViewById(R.id.annotation_clear_cancel_button).setOnClickListener(v1 -> clearAllAlert.dismiss());
        alertLayout.findViewById(R.id.annotation_clear_page_button).setOnClickListener(vv -> {
            clearPageAnnotations();
            clearAllAlert.dismiss();
        });
        alertLayout.findViewById(R.id.annotation_clear_all_button).setOnClickListener(vvv -> {
            clearAllAnnotations();
            clearAllAlert.dismiss();
        });
        clearAllAlert = new AlertDialog.Builder(getActivity())
                .setView(alertLayout)
                .create();
        // Shows the dialog again if it was open when the state was saved.
        if (isClearAllAlertShowing) {
            clearAllAlert.show();
        }
        loadingIndicator = v.findViewById(R.id.loading_indicator);
        imageLoading = v.findViewById(R.id.image_loading);
        // A real size change of the annotations view starts a page render. This is how the first
        // render begins after layout.
        annotationsView.addOnLayoutChangeListener(this);
        zoomImageView = v.findViewById(R.id.zoom_image_view);
        ((OverlayFilterClearable) zoomImageView).removeOverlayFilter(requireActivity());
        // zoomImageView must also be a MusicStandTouchImageView and a Zoomable, because the casts
        // that follow assume both types.
        zoomImageView.addOnLayoutChangeListener(zoomImageViewOnLayoutChangeListener);
        ((MusicStandTouchImageView) zoomImageView).setTouchStateListener(touchStateListener);
        ((Zoomable) zoomImageView).setZoomListener(zoomListener);
        zoomImageView.setVisibility(View.INVISIBLE);
        // Touches on the gesture layer are forwarded to the zoom preview's own touch handling.
        v.findViewById(R.id.gesture_detector).setOnTouchListener(((MusicStandTouchImageView) zoomImageView).getOnTouchListener());
        // Both observers treat null as false and send the state to
        // processPageRenderingStateChange. They are bound to the view lifecycle, so they stop when
        // the view is destroyed.
        pageAnnotationsViewModel.getRenderingPageLiveData().observe(this.getViewLifecycleOwner(), isRendering -> {
            renderingPage = isRendering != null ? isRendering : false;
            processPageRenderingStateChange();
        });
        pageAnnotationsViewModel.getRenderingZoomPageLiveData().observe(this.getViewLifecycleOwner(), isRendering -> {
            renderingZoomPage = isRendering != null ? isRendering : false;
            processPageRenderingStateChange();
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annotationsView.setVisibility(View.INVISIBLE);
        imageLoading.setVisibility(View.VISIBLE);
        currentUserId = peopleDataHelper.getCurrentPersonId(getActivity());
        if (savedInstanceState != null) {
            attachmentAnnotationLoading = savedInstanceState.getBoolean(SAVED_ATTACHMENT_ANNOTATION_LOADING);
            annotationUpdatedAt = savedInstanceState.getString(SAVED_ANNOTATION_UPDATED_AT);
            annotationAttachmentId = savedInstanceState.getString(SAVED_ANNOTATION_ATTACHMENT_ID);
            annotationUserId = savedInstanceState.getInt(SAVED_ANNOTATION_USER_ID);
            zoomInfoHolder = savedInstanceState.getParcelable(SAVED_ZOOM_INFO_HOLDER);
            setAnnotationsUpdated(savedInstanceState.getBoolean(SAVED_ANNOTATIONS_UPDATED));
            // Restoring the loading flag shows the indicator again and disables the tools.
            // onBitmapSet then restarts the interrupted loader.
            setAttachmentAnnotationLoading(attachmentAnnotationLoading);
        }
        LoaderManager.getInstance(this).initLoader(ANNOTATION_OPTIONS_PARAMETERS_LOADER_ID, null, annotationOptionsParametersLoaderHandler);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first, so this fragment's menu replaces any items already added.
        menu.clear();
        inflater.inflate(R.menu.annotation_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each item is null-checked, since the menu may not contain it.
        MenuItem selectAnnotationsMenuItem = menu.findItem(R.id.action_select_annotations);
        if (selectAnnotationsMenuItem != null) {
            selectAnnotationsMenuItem.setEnabled(annotationOptionsParameters != null);
        }
        MenuItem clearAnnotationMenuItem = menu.findItem(R.id.action_clear_all_annotations);
        if (clearAnnotationMenuItem != null) {
            clearAnnotationMenuItem.setEnabled(annotationDeletionAllowed);
        }
        MenuItem undoAnnotationMenuItem = menu.findItem(R.id.action_undo_annotation);
        if (undoAnnotationMenuItem != null) {
            if (processingUndo) {
                undoAnnotationMenuItem.setEnabled(false);
            } else {
                undoAnnotationMenuItem.setEnabled(annotationUndoAllowed);
            }
        }
        MenuItem endAnnotationsMenuItem = menu.findItem(R.id.action_end_annotations);
        if (endAnnotationsMenuItem != null) {
            endAnnotationsMenuItem.setEnabled(annotationDoneAllowed);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // While an undo is in flight, every item, including those handled by super, is consumed
        // and ignored.
        if (processingUndo) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_select_annotations:
                showAnnotationsSelectionDialog();
                return true;
            case R.id.action_clear_all_annotations:
                // The clear-all dialog opens only for the current user's own annotations. In any
                // other case the selection is silently consumed.
                if (!isCurrentUserAnnotationDisplayed()) {
                    return true;
                }
                clearAllAlert.show();
                return true;
            case R.id.action_undo_annotation:
                undoAnnotation();
                return true;
            case R.id.action_end_annotations:
                endAnnotations();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The three loaders use different ids so they can be active in the same LoaderManager at once.
     */
    private static final int ANNOTATION_OPTIONS_PARAMETERS_LOADER_ID = 3;
    private static final int LOAD_ATTACHMENT_USER_ANNOTATION_LOADER_ID = 2;
    private static final int COMBINE_ANNOTATIONS_LOADER_ID = 1;
    private static final String ANNOTATION_ATTACHMENT_ID_PARAM_KEY = "annotation_attachment_id";
    private static final String ANNOTATION_USER_ID_PARAM_KEY = "annotation_user_id";

    private static final String SAVED_ANNOTATIONS_UPDATED = "saved_annotations_updated";
    private static final String SAVED_ATTACHMENT_ANNOTATION_LOADING = "saved_attachment_annotation_loading";
    private static final String SAVED_ANNOTATION_UPDATED_AT = "saved_annotation_updated_at";
    private static final String SAVED_ANNOTATION_ATTACHMENT_ID = "saved_annotation_attachment_id";
    private static final String SAVED_ANNOTATION_USER_ID = "saved_annotation_user_id";
    private static final String SAVED_ZOOM_INFO_HOLDER = "saved_zoom_info_holder";
    private static final String SAVED_CLEAR_ALL_ALERT_SHOWING = "saved_clear_all_alert_showing";
    private static final String SAVED_ANNOTATION = "saved_annotation";
    /**
     * Null until the options parameters loader returns. The select menu item, the annotations
     * button and the source dialog all stay inactive while it is null.
     */
    private AnnotationOptionsParameters annotationOptionsParameters;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The annotation is saved only when it has at least one canvas. onCreateView restores it
        // into savedAnnotation.
        if (annotationsView != null && annotationsView.getAnnotation() != null &&
                (annotationsView.getAnnotation().getCanvases() != null && annotationsView.getAnnotation().getCanvases().size() > 0)) {
            outState.putParcelable(SAVED_ANNOTATION, annotationsView.getAnnotation());
        }
        outState.putBoolean(SAVED_ATTACHMENT_ANNOTATION_LOADING, attachmentAnnotationLoading);
        outState.putString(SAVED_ANNOTATION_UPDATED_AT, annotationUpdatedAt);
        outState.putString(SAVED_ANNOTATION_ATTACHMENT_ID, annotationAttachmentId);
        outState.putInt(SAVED_ANNOTATION_USER_ID, annotationUserId);
        outState.putBoolean(SAVED_ANNOTATIONS_UPDATED, annotationsUpdated);
        outState.putParcelable(SAVED_ZOOM_INFO_HOLDER, zoomInfoHolder);
        // The flag is written only while the dialog is showing. A missing key reads back as false.
        if (clearAllAlert != null && clearAllAlert.isShowing()) {
            outState.putBoolean(SAVED_CLEAR_ALL_ALERT_SHOWING, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text result callback sets the flag; the update and change events are posted once,
        // here.
        if (pendingCommandAnnotationsUpdated) {
            pendingCommandAnnotationsUpdated = false;
            getScopedBus().post(new AnnotationsUpdatedEvent());
            getScopedBus().post(new AnnotationsChangedEvent());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both the clear-all dialog and the brush popup are closed when the fragment stops.
        if (clearAllAlert != null && clearAllAlert.isShowing()) {
            clearAllAlert.dismiss();
        }
        if (brushSizePopupWindow != null && brushSizePopupWindow.isShowing()) {
            brushSizePopupWindow.dismiss();
        }
    }


    @Override
    public void onDestroy() {
        // The tool choices are persisted first. The annotations view is then destroyed, its
        // callbacks to this fragment are removed, and the field is set to null, which the
        // rendering callbacks check before touching the view.
        super.onDestroy();
        saveToolModeValues();
        if (annotationsView != null) {
            annotationsView.destroyView();
            annotationsView.setBitmapSetListener(null);
            annotationsView.setDrawingQueueListener(null);
            annotationsView.removeOnLayoutChangeListener(this);
            annotationsView = null;
        }
        annotatedBitmap = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "Low memory...");
        // Cache clearing is attempted only when the activity provides an ImageWorker.
        if (getActivity() instanceof ImageWorker.ImageWorkerProvider) {
            Log.w(TAG, "Attempting to clear the cache to free memory.");
            ((ImageWorker.ImageWorkerProvider) getActivity()).getImageWorker().clearCache();
        }
    }


    //-------------------------------------------------------------------------

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(PageAnnotationsFragment.class, "Page Annotations", null);
    }

    //-------------------------------------------------------------------------
    // Setup methods
    //-------------------------------------------------------------------------
    private void setupToolbar(View view) {
        // Replaces the action bar's home and title with the custom view. The custom view's parent
        // is then cast to Toolbar and its content insets set to 0, so the bar spans the full
        // width.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(view);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled((false));
            }
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0,0);
        }
    }

    //-------------------------------------------------------------------------

    private void renderPdfPage() {
        // After a gesture, zoom and offsets come from zoomInfoHolder. Otherwise the holder
        // computes a custom zoom for the display size and supplies its zoom and offsets.
        float zoom;
        float offsetX;
        float offsetY;
        if (zoomInfoHolder != null) {
            zoom = zoomInfoHolder.zoom;
            offsetX = zoomInfoHolder.offsetXPercentage;
            offsetY = zoomInfoHolder.offsetYPercentage;
        } else {
            pdfRenderingInformationHolder.setupCustomZoom(
                    DisplayUtils.getInstance().getDisplayWidth(getActivity()), DisplayUtils.getInstance().getDisplayHeight(getActivity()));
            zoom = pdfRenderingInformationHolder.getZoom();
            offsetX = pdfRenderingInformationHolder.getOffsetX();
            offsetY = pdfRenderingInformationHolder.getOffsetY();
        }

        // skip re-rendering when the rounded zoom and offsets have not changed
        String zoomString = new BigDecimal(offsetX).setScale(6, RoundingMode.HALF_UP).toPlainString();
        // zoomString holds the rounded offsetX, currXString the rounded offsetY and currYString
        // the rounded zoom, each compared with its matching last* field. Example: offset 0.1234567
        // becomes "0.123457", so a change smaller than 0.0000005 does not trigger a render.
        String currXString = new BigDecimal(offsetY).setScale(6, RoundingMode.HALF_UP).toPlainString();
        String currYString = new BigDecimal(zoom).setScale(6, RoundingMode.HALF_UP).toPlainString();
        if (
                TextUtils.equals(zoomString, lastOffsetXString) &&
                        TextUtils.equals(currXString, lastOffsetYString) &&
                        TextUtils.equals(currYString, lastZoomString)
        ) {
            // Nothing changed, but onActionDown hid the frame, so it is shown again here unless a
            // gesture is still running.
            if (!actionRunning) {
                annotationsFrame.setVisibility(View.VISIBLE);
                zoomImageView.setVisibility(View.INVISIBLE);
            }
            return;
        }


        // The flag, the count and the last* strings are all updated before the asynchronous call.
        // A second call with the same values is therefore skipped while this render is still
        // pending.
        pageAnnotationsViewModel.setRenderingPage(true);
        incrementRenderingCount();
        lastOffsetXString = zoomString;
        lastOffsetYString = currXString;
        lastZoomString = currYString;
        // Renders at the annotations view's current size and passes this fragment as the listener,
        // so the result arrives in onPdfRenderingComplete.
        PDFUtils.getInstance().convertPdfPageToBitmapAsynch(
                pdfRenderingInformationHolder.getFilename(),
                pdfRenderingInformationHolder.getAttachmentPage(),
                pdfRenderingInformationHolder.getAttachmentPage(),
                zoom,
                offsetX,
                offsetY,
                pdfRenderingInformationHolder.getAttachmentId(),
                null,
                currentUserId,
                annotationsView.getWidth(),
                annotationsView.getHeight(),
                null,
                false,
                false,
                false,
                false,
                getActivity(),
                null,
                this);
    }

    @Override
    public void onPdfRenderingComplete(Bitmap annotated) {
        if (
                isAdded()
                        && !isRemoving()
        ) {
            annotatedBitmap = annotated;
            AttachmentAnnotation current = null;
            if (
                    pdfRenderingInformationHolder.getAnnotationUserId() == -1
                            || pdfRenderingInformationHolder.getAnnotationUserId() == currentUserId
            ) {
                current = savedAnnotation;
                if (current == null) {
                    current = annotationsView.getAnnotation();
                }
            }
            if (annotationsView != null) {
                annotationsView.setBitmapWidth(annotatedBitmap.getWidth());
                annotationsView.setBitmapHeight(annotatedBitmap.getHeight());
                // An immutable ARGB_8888 copy is kept as the annotation-free bitmap. Undo and the
                // loaders redraw annotations from it, while annotatedBitmap receives the drawing.
                annotationsView.setAnnotationFreeBitmap(annotated.copy(Bitmap.Config.ARGB_8888, false));
                AnnotationUtils.getInstance().renderAnnotationsAsynch(
                        current,
                        pdfRenderingInformationHolder.getAttachmentId(),
                        pdfRenderingInformationHolder.getAnnotationAttachmentId(),
                        pdfRenderingInformationHolder.getAnnotationUserId(),
                        pdfRenderingInformationHolder.getAttachmentPage(),
                        annotatedBitmap,
                        annotationsView.getAnnotationFreeBitmap(),
                        true,
                        false,
                        getActivity(),
                        attachmentPage,
                        this);
            }
        } else {
            if (annotated != null) {
                annotated.recycle();
            }
        }
    }

    private void incrementRenderingCount() {
        renderingCount++;
    }

    /**
     * Decrements the count but never lets it go below 0, so an extra completion cannot hold
     * onBitmapSet back from showing the frame.
     */
    private void decrementRenderingCount()  {
        renderingCount--;
        if (renderingCount < 0) {
            renderingCount = 0;
        }
    }

    /**
     * Removes the text overlays and the view's annotations. Used before switching to another
     * source.
     */
    private void resetAnnotations() {
        removeAllTextViews();
        annotationsView.resetAnnotations();
    }

    private void setAnnotationsUpdated(boolean updated) {
        annotationsUpdated = updated;
    }

    /**
     * Turning loading on disables tools and touch. Turning it off only hides the indicator; the
     * loader callbacks decide whether to re-enable editing.
     */
    private void setAttachmentAnnotationLoading(boolean loading) {
        attachmentAnnotationLoading = loading;
        if (loading) {
            deactivateTools();
            deactivateTouch();
        }
        updateLoadingIndicator();
    }

    private void updateLoadingIndicator() {
        if (attachmentAnnotationLoading) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The bundle is built from the fields, so callers set annotationAttachmentId and
     * annotationUserId before calling this.
     */
    private Bundle createLoadAttachmentUserAnnotationLoaderArgs() {
        Bundle args = new Bundle();
        args.putString(ANNOTATION_ATTACHMENT_ID_PARAM_KEY, annotationAttachmentId);
        args.putInt(ANNOTATION_USER_ID_PARAM_KEY, annotationUserId);
        return args;
    }


    //-------------------------------------------------------------------------
    // Zoom rendering
    //-------------------------------------------------------------------------

    private PDFUtils.PdfRenderingInformationHolder setupZoomRenderingInformation(PDFUtils.PdfRenderingInformationHolder original) {
        // Copies the holder with zoom 1, offsets 0 and an empty zoom list, so the preview shows
        // the whole page. The original holder is left unchanged; a null holder gives null.
        PDFUtils.PdfRenderingInformationHolder copy = null;
        if (original != null) {
            copy = new PDFUtils.PdfRenderingInformationHolder();
            original.copyToTarget(copy);
            copy.setZoom(1.0f);
            copy.setOffsetX(0.0f);
            copy.setOffsetY(0.0f);
            copy.setZooms(new ArrayList<>());
        }
        return copy;
    }

    private void renderZoomPage() {
        // The flag disables the zoom button until the annotations are drawn on the preview. The
        // preview is rendered at the zoom image view's size for the selected source attachment and
        // user.
        pageAnnotationsViewModel.setRenderingZoomPage(true);
        PDFUtils.PdfRenderingInformationHolder zoomRenderingHolder = setupZoomRenderingInformation(pdfRenderingInformationHolder);
        zoomAttachmentPage = new AttachmentPage();
        zoomAttachmentPage.setFromZoom(true);
        PDFUtils.getInstance().convertPdfPageToBitmapAsynch(
                zoomRenderingHolder.getFilename(),
                zoomRenderingHolder.getAttachmentPage(),
                zoomRenderingHolder.getAttachmentPage(),
                zoomRenderingHolder.getZoom(),
                zoomRenderingHolder.getOffsetX(),
                zoomRenderingHolder.getOffsetY(),
                zoomRenderingHolder.getAttachmentId(),
                annotationAttachmentId,
                annotationUserId,
                zoomImageView.getWidth(),
                zoomImageView.getHeight(),
                null,
                false,
                false,
                false,
                false,
                getActivity(),
                zoomAttachmentPage,
                bitmap -> {
                    // The clean bitmap is kept only while the fragment is attached; annotations
                    // are then drawn onto a copy of it.
                    if (
                            isAdded()
                                    && !isRemoving()
                    ) {
                        zoomBitmapClean = bitmap;
                        renderZoomPageAnnotations(false, annotationUserId);
                    }
                });
    }

    private void renderZoomPageAnnotations(boolean ignoreCurrentAnnotation, int annotationUserId) {
        // Needs zoomBitmapClean from a renderZoomPage that has completed. With
        // ignoreCurrentAnnotation false, and the source unset or the current user, the view's
        // annotation is preferred, then savedAnnotation, then the parent's cached copy. In every
        // other case null is passed.
        pageAnnotationsViewModel.setRenderingZoomPage(true);
        AttachmentAnnotation current = null;
        if (getActivity() instanceof AnnotationsParent) {
            current = ((AnnotationsParent) getActivity()).getAnnotations(annotationAttachmentId);
        }
        // The parent's cached annotation is discarded if it belongs to a different user than the
        // one requested.
        if (current != null && current.getUserId() != annotationUserId) {
            current = null;
        }
        AttachmentAnnotation correctAnnotation = null;
        if (!ignoreCurrentAnnotation && (annotationUserId == -1 || annotationUserId == currentUserId)) {
            if (annotationsView.getAnnotation() != null) {
                correctAnnotation = annotationsView.getAnnotation();
            } else {
                correctAnnotation = savedAnnotation;
                if (correctAnnotation == null) {
                    correctAnnotation = current;
                }
            }
        }
        // The preview's scale limits and offsets are set before the new image arrives.
        setupZoomImageView();
        // A mutable copy receives the annotations, so each change starts again from the clean
        // page.
        Bitmap annotated = zoomBitmapClean.copy(Bitmap.Config.ARGB_8888, true);
        AnnotationUtils.getInstance().renderAnnotationsAsynch(
                correctAnnotation,
                pdfRenderingInformationHolder.getAttachmentId(),
                pdfRenderingInformationHolder.getAnnotationAttachmentId(),
                annotationUserId,
                pdfRenderingInformationHolder.getAttachmentPage(),
                annotated,
                zoomBitmapClean,
                true,
                true,
                getActivity(),
                zoomAttachmentPage,
                renderedAnnotation -> {
                    // Clears the zoom-rendering flag, which re-enables the zoom button, and shows
                    // the annotated preview.
                    pageAnnotationsViewModel.setRenderingZoomPage(false);
                    zoomImageView.setImageBitmap(annotated);
                });
    }

    //-------------------------------------------------------------------------
    // Annotations rendered callbacks
    //-------------------------------------------------------------------------
    @Override
    public void onAnnotationRenderingComplete(AttachmentAnnotation annotation) {
        // The count and the rendering flag are updated even when the fragment is detached, so the
        // counters stay balanced.
        decrementRenderingCount();
        pageAnnotationsViewModel.setRenderingPage(false);
        if (
                isAdded()
                        && !isRemoving()
        ) {
            // With nothing to render, an empty annotation for the current person takes its place,
            // so the view always holds an annotation.
            if (annotation == null) {
                annotation = AttachmentAnnotation.createEmptyAnnotation(pdfRenderingInformationHolder.getAttachmentId(),
                        peopleDataHelper.getCurrentPersonId(getActivity()), peopleDataHelper.getCurrentPersonName(getActivity()));
            }
            // The eraser button is enabled here; onBitmapSet makes it visible but does not enable
            // it.
            eraserButton.setEnabled(true);
            annotationDeletionAllowed = isCurrentUserAnnotationDisplayed();
            annotationDoneAllowed = true;
            if (isAdded()) {
                requireActivity().invalidateOptionsMenu();
            }
            if (annotationsView != null) {
                // The page geometry is set before the annotation, and the drawing-queue listener
                // is attached before initializeNewDrawings adds drawings back to the view.
                annotationsView.setAttachmentPageInfo(attachmentPage);
                annotationsView.setAnnotation(annotation);
                annotationsView.setDrawingQueueListener(this);
                initializeNewDrawings();
                annotationsView.setBitmap(annotatedBitmap);
                annotationsView.invalidateView();
            }
        }
    }


    //-------------------------------------------------------------------------
    // Attachment Annotation changed
    //-------------------------------------------------------------------------
    @Subscribe
    public void onAttachmentAnnotationUserIdSelected(AttachmentAnnotationSourceSelectionEvent event) {
        // Unsaved edits to the current user's annotation are handed to the parent before the view
        // is reset for the new source.
        if (isAnnotationsUpdated() && isCurrentUserAnnotationDisplayed()) {
            setAnnotationsUpdated(false);
            if (getActivity() instanceof AnnotationsParent) {
                // hand the current annotations to the parent before switching sources
                ((AnnotationsParent) getActivity()).processCurrentPageAnnotations(getCurrentAnnotations());
            }
        }
        resetAnnotations();
        // Touch stays on only when the selected source is the current user on this same
        // attachment.
        if (currentUserId == event.userId
                && TextUtils.equals(pdfRenderingInformationHolder.getAttachmentId(), event.attachmentId)) {
            activateTouch();
        } else {
            deactivateTouch();
        }
        // The fields are set before the loader arguments are built, because the arguments are read
        // from them.
        annotationUpdatedAt = event.updatedAt;
        annotationAttachmentId = event.attachmentId;
        annotationUserId = event.userId;
        LoaderManager.getInstance(this).initLoader(LOAD_ATTACHMENT_USER_ANNOTATION_LOADER_ID, createLoadAttachmentUserAnnotationLoaderArgs(), loadAttachmentAnnotationLoaderHandler);
    }

    //-------------------------------------------------------------------------
    // Bitmap set callback
    //-------------------------------------------------------------------------
    @Override
    public void onBitmapSet() {
        // Runs each time the annotations view receives a bitmap. It rebuilds the text overlays at
        // the current geometry and reveals the page and the tools. The completion event goes on
        // the global bus, not the scoped one.
        displayTextViews(annotationsView.getAnnotation());
        annotationsView.setVisibility(View.VISIBLE);
        imageLoading.setVisibility(View.INVISIBLE);
        BusProvider.getInstance().post(new PageAnnotationsInitiationCompleteEvent());
        zoomButton.setEnabled(true);
        zoomButton.setVisibility(View.VISIBLE);
        penButton.setEnabled(true);
        penButton.setVisibility(View.VISIBLE);
        highlighterButton.setEnabled(true);
        highlighterButton.setVisibility(View.VISIBLE);
        eraserButton.setVisibility(View.VISIBLE);
        textButton.setEnabled(true);
        textButton.setVisibility(View.VISIBLE);
        // The spinner and the size button are enabled here but stay hidden until the pen or
        // highlighter tool shows them.
        colorSpinner.setEnabled(true);
        sizeButton.setEnabled(true);
        if (attachmentAnnotationLoading) {
            // A source load cut off by recreation is started again here, once the page is
            // displayed.
            LoaderManager.getInstance(this).initLoader(LOAD_ATTACHMENT_USER_ANNOTATION_LOADER_ID, createLoadAttachmentUserAnnotationLoaderArgs(), loadAttachmentAnnotationLoaderHandler);
        } else {
            if (isCurrentUserAnnotationDisplayed()) {
                activateTool();
                activateTouch();
            } else {
                deactivateTouch();
                // When someone else's annotation is shown, only the zoom container is made
                // visible.
                annotationsZoomContainer.setVisibility(View.VISIBLE);
            }
        }
        // if the rendering is not happening, show the frame (unhide it) and hide the zoom image view
        if (!actionRunning && renderingCount == 0) {
            // Reached only when no render is pending and no gesture is running.
            annotationsFrame.setVisibility(View.VISIBLE);
            zoomImageView.setVisibility(View.INVISIBLE);
        }
    }

    //-------------------------------------------------------------------------
    // View Layout Change Listener
    //-------------------------------------------------------------------------
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero-sized and unchanged layouts are ignored, so only a real resize starts a page
        // render.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) return;
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) return;
        renderPdfPage();
    }

    //-------------------------------------------------------------------------
    // Tool Methods
    //-------------------------------------------------------------------------

    private void clearActivations() {
        // Resets the highlight on all five tool buttons before one of them is marked active.
        zoomButton.setActivated(false);
        penButton.setActivated(false);
        highlighterButton.setActivated(false);
        eraserButton.setActivated(false);
        textButton.setActivated(false);
    }

    /**
     * penToolColor is expected to be one of PEN_COLORS, because the index found here also indexes
     * PEN_COLOR_NAMES. The spinner's listener is removed while the adapter and selection are
     * replaced, then attached again.
     */
    private void usePen() {
        toolMode = TOOL_MODE_PEN;
        Integer[] colors = AnnotationConstants.PEN_COLORS;
        int initialColorSelection = Arrays.asList(colors).indexOf(penToolColor);
        disallowTextInteraction();
        clearActivations();
        penButton.setActivated(true);
        colorSpinner.setOnItemSelectedListener(null);
        colorSpinner.setAdapter(new ColorSpinnerAdapter(getActivity(), Arrays.asList(colors)));
        colorSpinner.setSelection(initialColorSelection);
        colorSpinner.setOnItemSelectedListener(this);
        colorSpinner.setVisibility(View.VISIBLE);
        sizeButton.setVisibility(View.VISIBLE);
        annotationsView.setupPen(penToolColor, penToolSize);
        annotationsView.setToolMode(toolMode);
        annotationsView.setStrokeColorName(AnnotationConstants.PEN_COLOR_NAMES[initialColorSelection]);
        annotationsZoomContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Same sequence as usePen, using the highlighter palette, color names and size.
     */
    private void useHighlighter() {
        toolMode = TOOL_MODE_HIGHLIGHTER;
        Integer[] colors = AnnotationConstants.HIGHLIGHTER_COLORS;
        int initialColorSelection = Arrays.asList(colors).indexOf(highlighterToolColor);
        disallowTextInteraction();
        clearActivations();
        highlighterButton.setActivated(true);
        colorSpinner.setAdapter(new ColorSpinnerAdapter(getActivity(), Arrays.asList(colors)));
        colorSpinner.setSelection(initialColorSelection);
        colorSpinner.setOnItemSelectedListener(this);
        colorSpinner.setVisibility(View.VISIBLE);
        sizeButton.setVisibility(View.VISIBLE);
        annotationsView.setupHighlighter(highlighterToolColor, highlighterToolSize);
        annotationsView.setToolMode(toolMode);
        annotationsView.setStrokeColorName(AnnotationConstants.HIGHLIGHTER_COLOR_NAMES[initialColorSelection]);
        annotationsZoomContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * The eraser has no color or size, so the spinner and the size button are hidden.
     */
    private void useEraser() {
        toolMode = TOOL_MODE_ERASER;
        disallowTextInteraction();
        clearActivations();
        eraserButton.setActivated(true);
        colorSpinner.setVisibility(View.INVISIBLE);
        sizeButton.setVisibility(View.INVISIBLE);
        annotationsView.setToolMode(toolMode);
        annotationsZoomContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * With updateToolMode false, toolMode is kept and passed to the view unchanged. activateTool
     * can then bring back the user's tool later.
     */
    private void useNoTool(boolean updateToolMode) {
        if (updateToolMode) {
            toolMode = TOOL_MODE_NONE;
        }
        disallowTextInteraction();
        clearActivations();
        zoomButton.setActivated(true);
        colorSpinner.setVisibility(View.INVISIBLE);
        sizeButton.setVisibility(View.INVISIBLE);
        annotationsView.setToolMode(toolMode);
        annotationsZoomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Text mode makes the existing text views clickable, so they can be edited or dragged.
     */
    private void useTextTool() {
        toolMode = TOOL_MODE_TEXT;
        allowTextInteraction();
        clearActivations();
        textButton.setActivated(true);
        colorSpinner.setVisibility(View.INVISIBLE);
        sizeButton.setVisibility(View.INVISIBLE);
        annotationsView.setToolMode(toolMode);
        annotationsZoomContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the stored tool again. Any code that is not one of the four tools falls to
     * useNoTool(true), which resets toolMode to TOOL_MODE_NONE.
     */
    private void activateTool() {
        switch(toolMode) {
            case TOOL_MODE_PEN:
                usePen();
                break;
            case TOOL_MODE_HIGHLIGHTER:
                useHighlighter();
                break;
            case TOOL_MODE_ERASER:
                useEraser();
                break;
            case TOOL_MODE_TEXT:
                useTextTool();
                break;
            default:
                useNoTool(true);
                break;
        }
    }

    private void deactivateTools() {
        clearActivations();
        deactivateTouch();
        colorSpinner.setVisibility(View.INVISIBLE);
        sizeButton.setVisibility(View.INVISIBLE);
    }


    //-------------------------------------------------------------------------
    // Spinner Methods
    //-------------------------------------------------------------------------
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the palette and the name array of the current tool. In text, eraser and
        // no-tool modes, a selection does nothing.
        if (toolMode == TOOL_MODE_PEN) {
            penToolColor = AnnotationConstants.PEN_COLORS[position];
            annotationsView.setupPen(penToolColor, penToolSize);
            annotationsView.setStrokeColorName(AnnotationConstants.PEN_COLOR_NAMES[position]);
        } else if (toolMode == TOOL_MODE_HIGHLIGHTER) {
            highlighterToolColor = AnnotationConstants.HIGHLIGHTER_COLORS[position];
            annotationsView.setupHighlighter(highlighterToolColor, highlighterToolSize);
            annotationsView.setStrokeColorName(AnnotationConstants.HIGHLIGHTER_COLOR_NAMES[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //-------------------------------------------------------------------------
    // Content interaction handling
    //-------------------------------------------------------------------------
    private void deactivateTouch() {
        // Turns off drawing on the view, text interaction and the frame's tap-to-add-text
        // listener, all together.
        annotationsView.setDisableAllTouchEvents(true);
        disallowTextInteraction();
        annotationsFrame.setOnTouchListener(null);
    }

    /**
     * Text views become interactive only in text mode. The frame listener is attached in every
     * mode; it acts only in text mode.
     */
    private void activateTouch() {
        annotationsView.setDisableAllTouchEvents(false);
        if (toolMode == TOOL_MODE_TEXT) {
            allowTextInteraction();
        }
        annotationsFrame.setOnTouchListener(annotationsFrameOnTouchListener);
    }

    /**
     * The tap is in frame coordinates, so the bitmap's edges inside the view are shifted by the
     * view's left and top. Taps on or outside an edge start no text.
     */
    private void initiateNewText(float x, float y) {
        // only start new text when the touch lands on the annotation bitmap
        if (
                        x > annotationsView.getBitmapLeftX() + annotationsView.getLeft() &&
                        x < annotationsView.getBitmapRightX() + annotationsView.getLeft() &&
                        y > annotationsView.getBitmapTopY() + annotationsView.getTop() &&
                        y < annotationsView.getBitmapBottomY() + annotationsView.getTop()
        ) {
            // A new, empty TextView is placed at the tap point. Its layout listener is added
            // before addView, so it fires on the first layout and creates the Text.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(params);
            textView.setSingleLine(false);
            textView.setHorizontallyScrolling(true);
            textView.setLineSpacing(0, 1.0f);
            textView.setTranslationX(x);
            textView.setTranslationY(y);
            ViewCompat.setBackground(textView, ContextCompat.getDrawable(requireActivity(), R.drawable.interactive_list_items));
            textView.setOnLongClickListener(textViewOnLongClickListener);
            textView.setOnClickListener(textViewOnClickListener);
            textView.setClickable(true);
            textView.setLongClickable(true);
            textView.setFocusable(true);
            textView.addOnLayoutChangeListener(newTextViewOnLayoutChangeListener);
            textViews.add(textView);
            annotationsFrame.addView(textView);
        } else {
            // The tap missed the page, so the listener that ACTION_DOWN removed is attached again.
            annotationsFrame.setOnTouchListener(annotationsFrameOnTouchListener);
        }

    }

    /**
     * Rebuilds every text overlay for this page from the annotation, clearing the old views first.
     * The views start non-interactive; useTextTool turns them on.
     */
    private void displayTextViews(AttachmentAnnotation annotation) {
        removeAllTextViews();
        List<Text> texts = AnnotationUtils.getInstance().getPageText(annotation, pdfRenderingInformationHolder.getAttachmentPage());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        for (Text text : texts) {
            TextView textView = new TextView(getActivity());
            textView.setSingleLine(false);
            textView.setHorizontallyScrolling(true);
            textView.setLineSpacing(0, 1.0f);
            textView.setTag(text);
            textView.setLayoutParams(params);
            textView.setText(text.getValue());
            textView.setTypeface(AnnotationUtils.getInstance().getArialTypeface(getActivity()));
            // Arial is set first, and only the exact name "Times New Roman" switches the typeface.
            if ("Times New Roman".equals(text.getFontName())) {
                textView.setTypeface(AnnotationUtils.getInstance().getTimesNewRomanTypeface(getActivity()));
            }
            // Font size is stored as a fraction of the zoomed page height. For example, 0.02 on a
            // 1500 px page gives 30 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) text.getFontSize() * attachmentPage.getZoomedHeight());
            textView.setTextColor(text.getColor().getColorValue());
            annotationsFrame.addView(textView);

            // place the text from its page-relative location
            textView.setTranslationX((float) text.getLocation().getX() * attachmentPage.getZoomedWidth() -
                    attachmentPage.getOffsetX() +
                    annotationsView.getFinalOffsetX() + annotationsView.getLeft());
            // This is the inverse of the drag formula. Example: x fraction 0.38, zoomed width
            // 1000, page offset 100, final offset 20, left 0 gives 380 - 100 + 20 = 300 px.
            textView.setTranslationY((float) text.getLocation().getY() * attachmentPage.getZoomedHeight() -
                    attachmentPage.getOffsetY() +
                    annotationsView.getFinalOffsetY() + annotationsView.getTop());
            textView.addOnLayoutChangeListener(textViewOnLayoutChangeListener);
            textView.setOnLongClickListener(textViewOnLongClickListener);
            textView.setOnClickListener(textViewOnClickListener);
            textView.setClickable(false);
            textView.setLongClickable(false);
            textView.setFocusable(false);
            ViewCompat.setBackground(textView, ContextCompat.getDrawable(requireActivity(), R.drawable.interactive_list_items));
            textViews.add(textView);
        }
        // A settings result that arrived while the list was being replaced is applied now, by its
        // index, to the new views. It is then cleared.
        if (possiblyOrphanedTextAnnotationData != null) {
            int action = possiblyOrphanedTextAnnotationData.getIntExtra("text_annotation_action", -1);

            if (action == 0) {
                saveAnnotationText(possiblyOrphanedTextAnnotationData);
            } else if (action == 1) {
                deleteAnnotationText(possiblyOrphanedTextAnnotationData);
            }
            possiblyOrphanedTextAnnotationData = null;
        }
    }

    private void removeAllTextViews() {
        // Removes the overlays from the frame and empties the list, which resets the index
        // numbering.
        for (TextView view : textViews) {
            annotationsFrame.removeView(view);
        }
        textViews.clear();
    }

     private void initiateTextSettings(TextView view, int index) {
        // Opens settings for existing text, passing true, the Text's stored size converted back to
        // a tool size, and the view's index.
        Intent data = AnnotationTextActivity.createIntent(getActivity(),
                true,
                ((Text) view.getTag()).getFontName(),
                PageAnnotationsUtils.convertDrawingTextSizeToToolSize((float) ((Text) view.getTag()).getFontSize()),
                ((Text) view.getTag()).getColor().getName(),
                ((Text) view.getTag()).getColor().getColorValue(),
                view.getText(),
                index);

        openTextAnnotationSettingsLauncher.launch(data);
    }

    /**
     * Turns text-view interaction on for all text views.
     */
    private void allowTextInteraction() {
        for (TextView view : textViews) {
            view.setLongClickable(true);
            view.setClickable(true);
            view.setFocusable(true);
        }
    }

    /**
     * Turns text-view interaction off for all text views.
     */
    private void disallowTextInteraction() {
        for (TextView view : textViews) {
            view.setLongClickable(false);
            view.setClickable(false);
            view.setFocusable(false);
        }
    }

    private void deleteAnnotationText(Intent data) {

        if (data != null) {
            int index = data.getIntExtra("index", -1);
            // The index must be below the list size. The stash is cleared only when a view was
            // actually removed, so an unmatched result can still be replayed later.
            if (index != -1 && textViews.size() >= index + 1) {
                TextView textView = textViews.get(index);
                if (textView != null) {
                    textViews.remove(textView);
                    annotationsFrame.removeView(textView);
                    // The Text is removed from the page's annotation using the tag that the view
                    // carries.
                    annotationsView.removeTextFromAnnotation((Text) textView.getTag(), attachmentPage.getPage());
                    possiblyOrphanedTextAnnotationData = null;
                }
            }
        }
    }

    /**
     * Applies a saved result to both the view and its Text tag. Missing extras fall back to black
     * for the color and 10 for the size.
     */
    private void saveAnnotationText(Intent data) {
        if (data != null) {
            int index = data.getIntExtra("index", -1);
            if (index != -1 && textViews.size() >= index + 1) {
                TextView textView = textViews.get(index);
                if (textView != null) {
                    Text text = (Text) textView.getTag();
                    String textValue = data.getStringExtra("text");
                    textView.setText(textValue);
                    // Only "Arial" selects the Arial typeface; every other font name gets Times
                    // New Roman.
                    String fontName = data.getStringExtra("font_name");
                    if (fontName.equals("Arial")) {
                        textView.setTypeface(AnnotationUtils.getInstance().getArialTypeface(getActivity()));
                    } else {
                        textView.setTypeface(AnnotationUtils.getInstance().getTimesNewRomanTypeface(getActivity()));
                    }
                    String colorName = data.getStringExtra("font_color");
                    int colorValue = data.getIntExtra("font_color_value", Color.BLACK);
                    List<String> colorNames = Arrays.asList(AnnotationConstants.TEXT_COLOR_NAMES);
                    int colorNameIndex = colorNames.indexOf(colorName);
                    textView.setTextColor(colorValue);
                    int toolSize = data.getIntExtra("font_size", 10);
                    float size = PageAnnotationsUtils.convertToolSizeToDrawingTextSize(toolSize);
                    // The tool size is converted to the stored fraction and then scaled by the
                    // zoomed height, exactly as displayTextViews does.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * attachmentPage.getZoomedHeight());
                    textView.setTranslationX((float) text.getLocation().getX() * attachmentPage.getZoomedWidth() -
                            attachmentPage.getOffsetX() +
                            annotationsView.getFinalOffsetX() + annotationsView.getLeft());
                    textView.setTranslationY((float) text.getLocation().getY() * attachmentPage.getZoomedHeight() -
                            attachmentPage.getOffsetY() +
                            annotationsView.getFinalOffsetY() + annotationsView.getTop());
                    textView.addOnLayoutChangeListener(textViewOnLayoutChangeListener);

                    // The model is updated to match the view, so the next render and save carry
                    // the edit.
                    text.setValue(textValue);
                    text.getColor().setName(colorName);
                    text.getColor().setColorValues(colorValue);
                    text.setFontName(fontName);
                    text.setFontSize(size);
                    text.setVersion(1);
                    // The saved settings become the defaults for the next new text. The color
                    // value is updated only when the name is found in TEXT_COLOR_NAMES.
                    if (colorNameIndex != -1) {
                        textToolColor = AnnotationConstants.TEXT_COLORS[colorNameIndex];
                    }
                    textToolColorName = colorName;
                    textToolSize = toolSize;
                    textToolFont = fontName;
                    possiblyOrphanedTextAnnotationData = null;
                    BusProvider.getInstance().post(new AnnotationsChangedEvent());
                }
            }
        }
    }

    /**
     * Moves a text view by dragging it within the annotation frame. Drags that carry no local view
     * are refused. The original view is hidden while dragging and shown again when the drag ends,
     * whether or not it was dropped.
     */
    private class TextDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            // The local state is the dragged TextView itself, passed by the long-click listener.
            View view = (View) event.getLocalState();
            if (view == null) {
                return false;
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    view.setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DROP:
                    float width = view.getWidth();
                    float height = view.getHeight();
                    float x = event.getX();
                    // The drop point is clamped to the page bitmap. For example, with the bitmap's
                    // left edge at 50 and left 0, a drop at x 30 becomes 50.
                    if (x < annotationsView.getBitmapLeftX() + annotationsView.getLeft()) {
                        x = annotationsView.getBitmapLeftX() + annotationsView.getLeft();
                    } else if (x > annotationsView.getBitmapRightX() + annotationsView.getLeft()) {
                        x = annotationsView.getBitmapRightX() + annotationsView.getLeft();
                    }
                    float y = event.getY();
                    if (y < annotationsView.getBitmapTopY() + annotationsView.getTop()) {
                        y = annotationsView.getBitmapTopY() + annotationsView.getTop();
                    } else if (y > annotationsView.getBitmapBottomY() + annotationsView.getTop()) {
                        y = annotationsView.getBitmapBottomY() + annotationsView.getTop();
                    }
                    // The view is centred on the clamped point.
                    view.setTranslationX(x - width / 2);
                    view.setTranslationY(y - height / 2);

                    // store the new position as fractions of the zoomed page
                    float xPercentage = (view.getTranslationX() - annotationsView.getFinalOffsetX() - annotationsView.getLeft() + attachmentPage.getOffsetX()) / attachmentPage.getZoomedWidth();
                    // Stores the page fractions using the same formula as new text, but without
                    // subtracting the view's height for y.
                    float yPercentage = (view.getTranslationY() - annotationsView.getFinalOffsetY() - annotationsView.getTop() + attachmentPage.getOffsetY()) / attachmentPage.getZoomedHeight();
                    ((Text) view.getTag()).getLocation().setX(xPercentage);
                    ((Text) view.getTag()).getLocation().setY(yPercentage);
                    BusProvider.getInstance().post(new AnnotationsChangedEvent());
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    view.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning true for every action keeps the listener receiving events through to the
            // end of the drag.
            return true;
        }
    }

    /**
     * Shows a popup with a preview circle and a seek bar for the current tool's brush size. The
     * circle's height is one tenth of the page height.
     */
    private void showBrushSizeSettings(View anchor) {
        View popupView = requireActivity().getLayoutInflater().inflate(R.layout.brush_size_popup, null);
        final CircleView circleView = popupView.findViewById(R.id.brush_circle_view);
        circleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, attachmentPage.getHeight() / 10, Gravity.CENTER_VERTICAL));
        circleView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> ((CircleView) view).setCircleSize(getBrushSize()));
        SeekBar seekBar = popupView.findViewById(R.id.brush_size_seekbar);
        // The bar runs from 0 to 98 and maps to sizes 2 to 100 by adding 2. For example, the
        // highlighter default of 26 sits at progress 24.
        seekBar.setMax(98);
        seekBar.setProgress(getBrushSize() - 2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int getBrushSize(int progress) {
                return progress + 2;
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the preview; the size is applied once, when the thumb is
                // released.
                if (fromUser) {
                    circleView.setCircleSize(getBrushSize(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBrushSize(getBrushSize(seekBar.getProgress()));
            }
        });
        brushSizePopupWindow = new PopupWindow(getActivity());
        brushSizePopupWindow.setOutsideTouchable(true);
        brushSizePopupWindow.setFocusable(true);
        brushSizePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        brushSizePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        brushSizePopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.popup_shadow));
        brushSizePopupWindow.setContentView(popupView);
        // Offsets the popup left by half its width minus a margin, and up by the vertical margin,
        // beneath the anchor.
        PopupWindowCompat.showAsDropDown(brushSizePopupWindow, anchor,
                -getResources().getDimensionPixelSize(R.dimen.annotation_brush_size_popup_width) / 2 +
                    getResources().getDimensionPixelSize(R.dimen.default_popup_horizontal_margin),
                -getResources().getDimensionPixelSize(R.dimen.default_popup_vertical_margin),
                Gravity.CENTER_HORIZONTAL);
    }

    //-------------------------------------------------------------------------
    // tools mode SharedPreference handling
    //-------------------------------------------------------------------------
    private int getBrushSize() {
        // Only the pen and the highlighter have a brush size; every other mode gives 0.
        int brushSize;
        switch (toolMode) {
            case TOOL_MODE_PEN:
                brushSize = penToolSize;
                break;
            case TOOL_MODE_HIGHLIGHTER:
                brushSize = highlighterToolSize;
                break;
            case TOOL_MODE_TEXT:
            case TOOL_MODE_ERASER:
            case TOOL_MODE_NONE:
            default:
                brushSize = 0;
                break;
        }
        return brushSize;
    }

    /**
     * A size of 0 is replaced by the tool's default. The size is passed to the view and
     * remembered, and saveToolModeValues persists it on destroy.
     */
    private void setBrushSize(int brushSize) {
        switch (toolMode) {
            case TOOL_MODE_PEN:
                if (brushSize == 0) {
                    brushSize = DEFAULT_PEN_SIZE;
                }
                annotationsView.setPenSize(brushSize);
                penToolSize = brushSize;
                break;
            case TOOL_MODE_HIGHLIGHTER:
                if (brushSize == 0) {
                    brushSize = DEFAULT_HIGHLIGHTER_SIZE;
                }
                annotationsView.setHighlighterSize(brushSize);
                highlighterToolSize = brushSize;
                break;
            case TOOL_MODE_TEXT:
            case TOOL_MODE_ERASER:
            case TOOL_MODE_NONE:
            default:
                break;
        }
    }

    /**
     * Writes every tool setting with apply(), which saves in the background. Called from
     * onDestroy.
     */
    public void saveToolModeValues() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ANNOTATION_TOOL_MODE, toolMode);
        editor.putInt(PEN_TOOL_COLOR, penToolColor);
        editor.putInt(HIGHLIGHTER_TOOL_COLOR, highlighterToolColor);
        editor.putInt(PEN_TOOL_SIZE, penToolSize);
        editor.putInt(HIGHLIGHTER_TOOL_SIZE, highlighterToolSize);
        editor.putInt(TEXT_TOOL_COLOR, textToolColor);
        editor.putInt(TEXT_TOOL_SIZE, textToolSize);
        editor.putString(TEXT_TOOL_FONT, textToolFont);
        editor.putString(TEXT_TOOL_COLOR_NAME, textToolColorName);
        editor.apply();
    }

    private void setupInitialToolModeValues() {
        // The mode is read with TOOL_MODE_NONE as the default and is not written back. Each color
        // uses 0 and each size uses -1 to mean "not stored", so a missing value is replaced by its
        // default and saved.
        toolMode = prefs.getInt(ANNOTATION_TOOL_MODE, TOOL_MODE_NONE);
        int storedPenToolColor = prefs.getInt(PEN_TOOL_COLOR, 0);
        if (storedPenToolColor == 0) {
            // if no value is stored, set it to the default, and save it
            penToolColor = DEFAULT_PEN_COLOR;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PEN_TOOL_COLOR, DEFAULT_PEN_COLOR);
            editor.apply();
        } else {
            penToolColor = storedPenToolColor;
        }
        int storedHighlighterToolColor = prefs.getInt(HIGHLIGHTER_TOOL_COLOR, 0);
        if (storedHighlighterToolColor == 0) {
            // if no value is stored, set it to the default, and save it
            highlighterToolColor = DEFAULT_HIGHLIGHTER_COLOR;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(HIGHLIGHTER_TOOL_COLOR, DEFAULT_HIGHLIGHTER_COLOR);
            editor.apply();
        } else {
            highlighterToolColor = storedHighlighterToolColor;
        }
        int storedTextToolColor = prefs.getInt(TEXT_TOOL_COLOR, 0);
        if (storedTextToolColor == 0) {
            // if no value is stored, set it to the default, and save it
            textToolColor = DEFAULT_TEXT_COLOR;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(TEXT_TOOL_COLOR, DEFAULT_TEXT_COLOR);
            editor.apply();
        } else {
            textToolColor = storedTextToolColor;
        }
        String storedTextToolColorName = prefs.getString(TEXT_TOOL_COLOR_NAME, "");
        if ("".equals(storedTextToolColorName)) {
            // if no value is stored, set it to the default, and save it
            textToolColorName = DEFAULT_TEXT_COLOR_NAME;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(TEXT_TOOL_COLOR_NAME, DEFAULT_TEXT_COLOR_NAME);
            editor.apply();
        } else {
            textToolColorName = storedTextToolColorName;
        }

        int storedPenToolSize = prefs.getInt(PEN_TOOL_SIZE, -1);
        if (storedPenToolSize == -1) {
            // if no value is stored, set it to the default, and save it
            penToolSize = DEFAULT_PEN_SIZE;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PEN_TOOL_SIZE, DEFAULT_PEN_SIZE);
            editor.apply();
        } else {
            penToolSize = storedPenToolSize;
        }
        int storedHighlighterToolSize = prefs.getInt(HIGHLIGHTER_TOOL_SIZE, -1);
        if (storedHighlighterToolSize == -1) {
            // if no value is stored, set it to the default, and save it
            highlighterToolSize = DEFAULT_HIGHLIGHTER_SIZE;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(HIGHLIGHTER_TOOL_SIZE, DEFAULT_HIGHLIGHTER_SIZE);
            editor.apply();
        } else {
            highlighterToolSize = storedHighlighterToolSize;
        }
        int storedTextToolSize = prefs.getInt(TEXT_TOOL_SIZE, -1);
        if (storedTextToolSize == -1) {
            // if no value is stored, set it to the default, and save it
            textToolSize = DEFAULT_TEXT_SIZE;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(TEXT_TOOL_SIZE, DEFAULT_TEXT_SIZE);
            editor.apply();
        } else {
            textToolSize = storedTextToolSize;
        }
        String storedTextToolFont = prefs.getString(TEXT_TOOL_FONT, "");
        if ("".equals(storedTextToolFont)) {
            // if no value is stored, set it to the default, and save it
            textToolFont = DEFAULT_TEXT_FONT;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(TEXT_TOOL_FONT, DEFAULT_TEXT_FONT);
            editor.apply();
        } else {
            textToolFont = storedTextToolFont;
        }
    }

    //-------------------------------------------------------------------------
    // Zoom modifications
    //-------------------------------------------------------------------------
    private void setupZoomImageView() {
        float zoom;
        float offsetX;
        float offsetY;
        if (zoomInfoHolder != null) {
            zoom = zoomInfoHolder.zoom;
            offsetX = zoomInfoHolder.offsetXPercentage;
            offsetY = zoomInfoHolder.offsetYPercentage;
        } else {
            zoom = pdfRenderingInformationHolder.getZoom();
            offsetX = pdfRenderingInformationHolder.getOffsetX();
            offsetY = pdfRenderingInformationHolder.getOffsetY();
        }
        // Zoom is raised to at least 1, and the scale limits are divided by it. For example, zoom
        // 2 gives scales 0.5 to 2.5, so zoom times scale spans 1 to 5.
        zoom = zoom < 1.0f ? 1.0f : zoom;
        ((Zoomable) zoomImageView).setOriginalZoom(zoom);
        ((Zoomable) zoomImageView).setMinScale(1f / zoom);
        ((Zoomable) zoomImageView).setMaxScale(5f / zoom);
        ((Zoomable) zoomImageView).setOffsetX(offsetX);
        ((Zoomable) zoomImageView).setOffsetY(offsetY);
    }

    private void addZoomInformation(Zoomable zoomable) {
        // The holder is created on the first gesture and then updated in place.
        if (zoomInfoHolder == null) {
            zoomInfoHolder = new ZoomInfoHolder();
        }
        zoomInfoHolder.zoom = zoomable.getZoom();
        zoomInfoHolder.offsetXPercentage = zoomable.getOffsetXPercentage();
        zoomInfoHolder.offsetYPercentage = zoomable.getOffsetYPercentage();
    }

    //-------------------------------------------------------------------------
    // On Drawing added / removed
    //-------------------------------------------------------------------------
    @Override
    public void onDrawingAdded(int remainingCount, Drawing drawing) {
        // Undo is enabled when the first drawing is added. At higher counts it is already on, so
        // the menu is not refreshed.
        if (remainingCount == 1) {
            annotationUndoAllowed = true;
            if (isAdded() && !isRemoving()) {
                requireActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onDrawingRemoved(int remainingCount, Drawing drawing) {
        // Undo is disabled once no drawings remain.
        if (remainingCount == 0) {
            annotationUndoAllowed = false;
            if (isAdded() && !isRemoving()) {
                requireActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onDrawingsCleared() {
        // Clearing every drawing always disables undo.
        annotationUndoAllowed = false;
        if (isAdded() && !isRemoving()) {
            requireActivity().invalidateOptionsMenu();
        }
    }

    private void undoAnnotation() {
        // Touch, undo and done are disabled while the undo runs. If a drawing was removed, the
        // non-text annotations are redrawn onto a reset bitmap, and the callback re-enables
        // everything. If nothing was removed, they are re-enabled at once.
        if (annotationsView != null) {
            deactivateTouch();
            processingUndo = true;
            if (isAdded()) {
                requireActivity().invalidateOptionsMenu();
            }
            annotationDoneAllowed = false;
            if (annotationsView.removeMostRecentDrawing(attachmentPage.getPage())) {
                annotationsView.resetAnnotatedBitmap();
                AnnotationUtils.getInstance().renderNonTextAnnotationsAsynch(
                        annotationsView.getAnnotation(),
                        annotationsView.getAnnotatedBitmap(),
                        annotationsView.getAnnotationFreeBitmap(),
                        pdfRenderingInformationHolder.getAttachmentPage(), attachmentPage,
                        annotation -> {
                            if (
                                    isAdded()
                                            && !isRemoving()
                                            && annotationsView != null
                            ) {
                                annotatedBitmap = annotationsView.getAnnotatedBitmap();
                                annotationsView.invalidateView();
                                activateTouch();
                                processingUndo = false;
                                annotationDoneAllowed = true;
                                if (isAdded()) {
                                    requireActivity().invalidateOptionsMenu();
                                }
                            }
                        });
            } else {
                activateTouch();
                processingUndo = false;
                annotationDoneAllowed = true;
                if (isAdded()) {
                    requireActivity().invalidateOptionsMenu();
                }
            }
        }
    }

    //-------------------------------------------------------------------------

    private void clearPageAnnotations() {
        // Clears text overlays and this page's annotations.
        removeAllTextViews();
        annotationsView.clearPageAnnotations(pdfRenderingInformationHolder.getAttachmentPage());
    }

    private void clearAllAnnotations() {
        // Clears text overlays and every page's annotations.
        removeAllTextViews();
        annotationsView.clearAllAnnotations();
    }

    private void initializeNewDrawings() {
        // Canvas indexes are zero-based and pages one-based, so page 3 matches canvas 2. Only the
        // first matching canvas is used. Drawings and text marked as new are added back to the
        // view, and text is handled only when the canvas has a drawings list.
        if (
                annotationsView != null &&
                        annotationsView.getAnnotation() != null &&
                        annotationsView.getAnnotation().getCanvases() != null &&
                        annotationsView.getAnnotation().getCanvases().size() > 0) {
            for (Canvas canvas : annotationsView.getAnnotation().getCanvases()) {
                if (
                        canvas.getIndex() == attachmentPage.getPage() - 1)
                {
                    if (canvas.getDrawings() != null) {
                        for (Drawing drawing : canvas.getDrawings()) {
                            if (drawing.isNewDrawing()) {
                                annotationsView.addDrawingToAnnotation(drawing, attachmentPage.getPage(), true);
                            }
                        }
                        for (Text text : canvas.getText()) {
                            if (text.isNewText()) {
                                annotationsView.addTextToAnnotation(text, attachmentPage.getPage(), true);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    // API
    //-------------------------------------------------------------------------
    public void endAnnotations() {
        // Touch is turned off before the end event goes to the parent on the global bus.
        deactivateTouch();
        BusProvider.getInstance().post(new PageAnnotationsEndEvent());
    }

    /**
     * Returns null if the view is already destroyed. For the current user's own annotation on this
     * attachment, the view's object is stamped in place with the person's id, name and the current
     * date.
     */
    public AttachmentAnnotation getCurrentAnnotations() {
        AttachmentAnnotation current = null;
        if (annotationsView != null) {
            current = annotationsView.getAnnotation();
            if (currentUserId == current.getUserId()
                    && TextUtils.equals(pdfRenderingInformationHolder.getAttachmentId(), current.getAttachmentId())) {
                current.setUserId(peopleDataHelper.getCurrentPersonId(getActivity()));
                current.setUserName(peopleDataHelper.getCurrentPersonName(getActivity()));
                current.setUpdatedAt(AttachmentAnnotationHelper.generateCurrentDate());
            }
        }
        return current;
    }

    private void startAttachmentAnnotationUserIdUpdate(String attachmentId, int userId) {
        ServicesUtils.updateAttachmentAnnotationSourceIds(
                pdfRenderingInformationHolder.getAttachmentId(), attachmentId, userId, getActivity());
    }

    public boolean isAnnotationsUpdated() {
        return annotationsUpdated;
    }

    //-------------------------------------------------------------------------

    private boolean isCurrentUserAnnotationDisplayed() {
        return (pdfRenderingInformationHolder.getAnnotationAttachmentId() == null
                || TextUtils.equals(pdfRenderingInformationHolder.getAnnotationAttachmentId(), pdfRenderingInformationHolder.getAttachmentId()))
                && (currentUserId == pdfRenderingInformationHolder.getAnnotationUserId()
                    || pdfRenderingInformationHolder.getAnnotationUserId() == -1);
    }

    /**
     * Used by onPdfRenderingComplete and renderZoomPageAnnotations as a fallback annotation for
     * the current user.
     */
    public void setSavedAnnotation(AttachmentAnnotation savedAnnotation) {
        this.savedAnnotation = savedAnnotation;
    }

    private void processPageRenderingStateChange() {
        // Page rendering locks the drawing tools, and zoom rendering locks the zoom button; each
        // is unlocked independently.
        if (renderingPage) {
            disableAnnotationActions();
        } else {
            enableAnnotationActions();
        }
        if (renderingZoomPage) {
            disableZoomActions();
        } else {
            enableZoomActions();
        }
    }

    private void disableAnnotationActions() {
        penButton.setEnabled(false);
        highlighterButton.setEnabled(false);
        eraserButton.setEnabled(false);
        textButton.setEnabled(false);
        colorSpinner.setEnabled(false);
        // dim the spinner so it looks disabled
        colorSpinner.setAlpha(0.5f);
        sizeButton.setEnabled(false);
    }

    private void enableAnnotationActions() {
        penButton.setEnabled(true);
        highlighterButton.setEnabled(true);
        eraserButton.setEnabled(true);
        textButton.setEnabled(true);
        colorSpinner.setEnabled(true);
        colorSpinner.setAlpha(1f);
        sizeButton.setEnabled(true);
    }

    private void  disableZoomActions() {
        zoomButton.setEnabled(false);
    }

    private void enableZoomActions() {
        zoomButton.setEnabled(true);
    }

    private void updateAnnotationsButtonState() {
        if (annotationsButton != null) {
            if (annotationOptionsParameters != null) {
                annotationsButton.setEnabled(true);
                annotationsButton.setVisibility(View.VISIBLE);
            } else {
                annotationsButton.setEnabled(false);
                annotationsButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing until the options parameters are loaded. An unset source attachment or user is
     * shown as this attachment or the current user.
     */
    private void showAnnotationsSelectionDialog() {
        if (annotationOptionsParameters != null) {
            AnnotationOptionsDialogFragment.newInstance(
                    annotationOptionsParameters.getPlanId(), annotationOptionsParameters.getPlanItemId(),
                    pdfRenderingInformationHolder.getAttachmentId(), annotationOptionsParameters.getSongId(),
                    annotationOptionsParameters.getArrangementId(),
                    currentUserId,
                    pdfRenderingInformationHolder.getAnnotationAttachmentId() != null ?
                        pdfRenderingInformationHolder.getAnnotationAttachmentId() :
                        pdfRenderingInformationHolder.getAttachmentId(),
                    pdfRenderingInformationHolder.getAnnotationUserId() == -1 ?
                            currentUserId :
                            pdfRenderingInformationHolder.getAnnotationUserId(),
                    pdfRenderingInformationHolder.getAttachmentPage())
                    .show(getChildFragmentManager(), AnnotationOptionsDialogFragment.TAG);
        }
    }

    @Subscribe
    public void onAnnotationsChanged(AnnotationsChangedEvent event) {
        // Redraws the zoom preview so it reflects the edit.
        renderZoomPageAnnotations(false, annotationUserId);
    }

    @Subscribe
    public void onAnnotationsUpdated(AnnotationsUpdatedEvent event) {
        setAnnotationsUpdated(true);
    }

    @Subscribe
    public void onPageAnnotationsConflictResolution(PageAnnotationsConflictResolutionEvent event) {
        // Builds the combine loader's arguments from the event's holder;
        // combineAnnotationsLoaderHandler reads them when it creates the loader.
        Bundle args = new Bundle();
        args.putString("attachment_id",
                event.pdfRenderingInformationHolder.getAttachmentId());
        args.putString("from_attachment_id",
                event.pdfRenderingInformationHolder.getAnnotationAttachmentId());
        args.putInt("from_user_id",
                event.pdfRenderingInformationHolder.getAnnotationUserId());
        args.putBoolean("replace", event.replace);
        LoaderManager.getInstance(this).initLoader(COMBINE_ANNOTATIONS_LOADER_ID, args, combineAnnotationsLoaderHandler);
    }

    private void showAnnotationEditConflictDialog(PDFUtils.PdfRenderingInformationHolder model) {
        // Shown when a tool is chosen while someone else's annotation is on screen. Resolving the
        // conflict comes back as PageAnnotationsConflictResolutionEvent.
        AnnotationEditConflictDialogFragment.newInstance(model)
                .show(getChildFragmentManager(), AnnotationEditConflictDialogFragment.TAG);
    }
}
