/*
 * Lets the user build a new page order for a PDF attachment. A loader renders one thumbnail per
 * page. The thumbnails fill a horizontal strip of all pages and a grid of the chosen order. The
 * grid's first contents come from the attachment's comma-separated order, or from every page in
 * turn when that order is empty. Pages join the grid by tap (appended) or by drag (appended, or
 * inserted before the item they are dropped on). They leave it through each item's remove control
 * and can be rearranged by long-press drag inside the grid. The order is written back into the
 * attachment as 1-based page numbers on pause, on state save and on save. Saving also sends the
 * order to the API and returns the attachment to the calling activity.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import androidx.loader.content.Loader;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.pageview.pdfoptions.PageReorderOrderedPagesAdapter.OrderedPage;
import com.elrinix.musicstand.pageview.pdfoptions.PageReorderReorderAllPagesRecyclerAdapter.ThumbnailHolder;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.PdfThumbnailsLoader;
import com.elrinix.musicstand.views.MusicStandDragShadowBuilder;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.askerov.dynamicgrid.DynamicGridView;

public class PageReorderFragment extends BusAwareFragment {

    public static final String TAG = PageReorderFragment.class.getName();

    private static final String ATTACHMENT = "attachment";

    /**
     * Key under which the edited attachment is put on state save; onViewCreated reads it back in
     * place of the argument copy.
     */
    private static final String SAVED_ATTACHMENT = "saved_attachment";
    /**
     * Backing list of the all-pages strip adapter; refilled from the thumbnails array each time
     * thumbnails are delivered or the view is rebuilt.
     */
    private final List<Bitmap> thumbnailsList = new ArrayList<>();
    /**
     * Current grid order. It is kept in step with orderedPagesAdapter by hand: every add, insert
     * and remove is applied to both, and after an in-grid drag this list is rebuilt from the
     * adapter's items.
     */
    private final List<OrderedPage> orderedPages = new ArrayList<>();
    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
    /**
     * The tag is the grid position written by PageReorderOrderedPagesAdapter.getView on each bind,
     * so it names the item shown at tap time.
     */
    private final OnClickListener removePageOnClickListener = view -> {
        final int position = (int) view.getTag();
        removeOrderedPage(position);
    };
    private final OnClickListener allPagesOnClickListener = view -> {
        final ThumbnailHolder holder = (ThumbnailHolder) view.getTag();

        addOrderedPage(holder.getPosition());
    };
    /**
     * Starts a drag whose local state is the tapped ThumbnailHolder, so drop handlers can read the
     * 0-based page index from it; the shadow is drawn at the grid thumbnail size.
     */
    private final OnLongClickListener allPagesOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final ThumbnailHolder holder = (ThumbnailHolder) v.getTag();
            ViewUtils.startDragAndDrop(v, null,
                    new MusicStandDragShadowBuilder(holder.pageContainer,
                            gridThumbnailWidth,
                            gridThumbnailHeight),
                    holder,
                    0);

            return true;
        }
    };
    /**
     * Set on the grid itself, so a drop on the grid outside any item appends the dragged page. The
     * drag events other than drop return true, because a view that returns false for
     * ACTION_DRAG_STARTED gets no further events from that drag.
     */
    private final OnDragListener orderedPagesOnDragEventListener = (v, event) -> {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP: {
                final ThumbnailHolder holder = (ThumbnailHolder) event.getLocalState();
                addOrderedPage(holder.position);
                return true;
            }
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_LOCATION:
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
                return true;
            default:
                return false;
        }
    };
    /**
     * Set on each grid item's container (see the adapter), whose tag is its position. The
     * activated state highlights the item while a drag hovers over it and is cleared on exit, drop
     * and end.
     */
    private final OnDragListener orderedPageOnDragEventListener = (v, event) -> {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_LOCATION:
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                v.setActivated(true);
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                v.setActivated(false);
                return true;
            case DragEvent.ACTION_DROP:
                v.setActivated(false);

                final ThumbnailHolder holder = (ThumbnailHolder) event.getLocalState();

                // Inserting at the target's position pushes the target one place right. For
                // example, dropping page index 4 on position 1 of [p1,p2,p3] gives [p1,p5,p2,p3].
                addOrderedPage(holder.position, (int) v.getTag());


                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                v.setActivated(false);
                return true;
            default:
                return false;
        }
    };
    private Bitmap removePagesBitmap;
    private TextView loadingThumbsTextView;
    private DynamicGridView gridView;
    private RecyclerView allPagesListView;
    private Attachment attachment;
    private Bitmap[] thumbnails;
    /**
     * Render size passed to the loader. It is read in onCreateView, which runs before the onResume
     * call that creates the loader.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Drag shadow size used when a strip thumbnail is long-pressed.
     */
    private int gridThumbnailWidth;
    private int gridThumbnailHeight;
    /**
     * Enables the save menu item; false from view creation until thumbnails arrive, so an order is
     * never saved before the grid is filled.
     */
    private boolean saveAllowed;
    private TextView pageCount;
    private TextView pageCountPadding;
    private TextView pageCountLabel;
    private TextView pageCountLabelPadding;
    private PageReorderOrderedPagesAdapter orderedPagesAdapter;
    private PageReorderReorderAllPagesRecyclerAdapter allPagesListAdapter;
    /**
     * Loader id 0. initLoader in onResume creates the loader once and afterwards reconnects to it,
     * delivering its thumbnails again. A reset recycles the bitmaps held in the thumbnails field.
     */
    private final LoaderManager.LoaderCallbacks<Bitmap[]> pdfThumbnailLoaderHandler = new LoaderManager.LoaderCallbacks<Bitmap[]>() {
        @Override
        public Loader<Bitmap[]> onCreateLoader(int id, Bundle args) {
            return new PdfThumbnailsLoader(
                    getActivity(),
                    attachment.getId(),
                    attachment.getAnnotationAttachmentId(),
                    attachment.getAnnotationUserId(),
                    thumbnailWidth,
                    thumbnailHeight);
        }

        @Override
        public void onLoaderReset(Loader<Bitmap[]> loader) {
            cleanUpThumbnails();
        }

        @Override
        public void onLoadFinished(Loader<Bitmap[]> loader, Bitmap[] data) {
            onPdfThumbnailsRenderingComplete(data);
        }
    };

    /**
     * The attachment goes in the arguments so the fragment can be recreated by the system;
     * onCreate reads it back.
     */
    public static PageReorderFragment newInstance(Attachment attachment) {
        PageReorderFragment frag = new PageReorderFragment();
        Bundle args = new Bundle();
        args.putParcelable(ATTACHMENT, attachment);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(PageReorderFragment.class, "Page Reorder", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        final Bundle args = requireArguments();
        attachment = args.getParcelable(ATTACHMENT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first leaves only this fragment's menu, without items that other parts of the
        // activity may have added.
        menu.clear();
        inflater.inflate(R.menu.page_reorder_fragment, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned root.
        final View root = inflater.inflate(R.layout.page_reorder_fragment, null);

        gridView = root.findViewById(R.id.ordered_pages_grid);

        allPagesListView = root.findViewById(R.id.allPagesListView);

        pageCount = root.findViewById(R.id.page_count);
        pageCountPadding = root.findViewById(R.id.page_count_padding);
        pageCountLabel = root.findViewById(R.id.page_count_label);
        pageCountLabelPadding = root.findViewById(R.id.page_count_label_padding);

        final TextView attachmentTitle = root.findViewById(R.id.attachment_title);
        attachmentTitle.setText(attachment.getPdfDisplayTitle() != null ? attachment.getPdfDisplayTitle() : "");

        Resources res = getResources();
        thumbnailWidth = res.getDimensionPixelSize(R.dimen.page_reorder_thumbnail_width);
        thumbnailHeight = res.getDimensionPixelSize(R.dimen.page_reorder_thumbnail_height);
        gridThumbnailWidth = res.getDimensionPixelSize(R.dimen.page_reorder_pages_grid_thumbnail_width);
        gridThumbnailHeight = res.getDimensionPixelSize(R.dimen.page_reorder_pages_grid_thumbnail_height);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        if (removePagesBitmap != null) {
            removePagesBitmap.recycle();
            removePagesBitmap = null;
        }

        // Detaches the bitmaps from the strip's item views, whose roots are cast to FrameLayout,
        // and from the grid's direct ImageView children, so these views no longer point at
        // thumbnails after they are recycled.
        for (int i = 0; i < allPagesListView.getChildCount(); i++) {
            FrameLayout fl = (FrameLayout) allPagesListView.getChildAt(i);
            for (int k = 0; k < fl.getChildCount(); k++) {
                View v = fl.getChildAt(k);
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageBitmap(null);
                }
            }
        }

        for (int i = 0; i < gridView.getChildCount(); i++) {
            View v = gridView.getChildAt(i);
            if (v instanceof ImageView) {
                ((ImageView) v).setImageBitmap(null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                savePageOrder();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loader delivers its thumbnails again on resume, and the grid is then rebuilt from
        // the attachment, so the edited order is kept there.
        updateAttachment();
    }

    /**
     * If no data arrives, or the fragment is detached or being removed, any delivered bitmaps are
     * recycled at once, since no view will show them. Otherwise both lists are filled and save is
     * enabled. The invalidate call makes onPrepareOptionsMenu run again with the new state.
     */
    public void onPdfThumbnailsRenderingComplete(Bitmap[] data) {
        if (data == null || !isAdded() || isRemoving()) {
            if (data != null) {
                for (Bitmap bm : data) {
                    if (bm != null) {
                        bm.recycle();
                    }
                }
            }
        } else {
            thumbnails = data;
            loadingThumbsTextView.setVisibility(View.GONE);


            // The strip must be filled before loadGridView because both index the same thumbnails
            // array, and loadGridView also resets any in-memory edits to the attachment's stored
            // order.
            loadAllPdfPages();
            loadGridView();
            saveAllowed = true;
            requireActivity().invalidateOptionsMenu();
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem save = menu.findItem(R.id.save);
        save.setEnabled(saveAllowed);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) requireActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.reorder_pdf_pages_action));

        // Reuses loader 0 if it exists, so returning from pause gets the rendered thumbnails back
        // without a second render.
        LoaderManager.getInstance(this).initLoader(0, null,
                pdfThumbnailLoaderHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the attachment
        updateAttachment();
        outState.putParcelable(SAVED_ATTACHMENT, attachment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the saved attachment
        if (savedInstanceState != null) {
            final Attachment savedAttachment = savedInstanceState.getParcelable(SAVED_ATTACHMENT);
            if (savedAttachment != null) attachment = savedAttachment;
        }

        // Save stays disabled until thumbnails are delivered.
        saveAllowed = false;
        requireActivity().invalidateOptionsMenu();

        loadingThumbsTextView = view.findViewById(R.id.loadingThumbsTextView);
        loadingThumbsTextView.setVisibility(View.VISIBLE);

        orderedPagesAdapter = new PageReorderOrderedPagesAdapter(getActivity(),
                orderedPages,
                getResources().getInteger(R.integer.page_reorder_ordered_pages_columns),
                removePageOnClickListener,
                orderedPageOnDragEventListener);

        gridView.setWobbleInEditMode(false);
        gridView.setAdapter(orderedPagesAdapter);

        allPagesListView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        allPagesListAdapter = new PageReorderReorderAllPagesRecyclerAdapter(
                thumbnailsList,
                allPagesOnClickListener,
                allPagesOnLongClickListener);
        allPagesListView.setAdapter(allPagesListAdapter);

        // Thumbnails can still be held from an earlier view of this same fragment instance; in
        // that case both lists are filled at once instead of waiting for the loader.
        if (thumbnails != null) {
            loadAllPdfPages();
            loadGridView();
        }

        setListeners();
    }

    /**
     * pageIndex is the 0-based thumbnail index; -1 means append to the end of the grid.
     */
    private void addOrderedPage(int pageIndex) {
        addOrderedPage(pageIndex, -1);
    }

    private void addOrderedPage(int pageIndex, int atPosition) {

        animateOrderedPagesChanges();

        // An index past the rendered pages is logged and ignored, but the page count is still
        // refreshed.
        if (pageIndex < thumbnails.length) {


            // OrderedPage keeps the 1-based page number, so index 0 becomes page 1.
            final OrderedPage op = new OrderedPage(pageIndex + 1, thumbnails[pageIndex]);

            if (atPosition == -1) {
                orderedPages.add(op);
                orderedPagesAdapter.add(op);
            } else {
                orderedPages.add(atPosition, op);
                // An insert in the middle replaces the adapter's whole item list, because only
                // appends use its add.
                orderedPagesAdapter.set(orderedPages);
            }

        } else {
            Log.w(TAG, "Attempted to add a non existent PDF page to reorder grid.");
        }
        setPageCount(orderedPages.size());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void animateOrderedPagesChanges() {
    }

    private void cleanUpThumbnails() {
        if (thumbnails != null) {
            for (Bitmap thumbnail : thumbnails) {
                thumbnail.recycle();
            }
            thumbnails = null;
        }
    }

    private void loadAllPdfPages() {
        thumbnailsList.clear();
        thumbnailsList.addAll(Arrays.asList(thumbnails));
        allPagesListAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the grid from the stored order. For example, "3,1" with five thumbnails gives
     * tokens 3 and 1. These become indexes 2 and 0, and so grid items page 3 then page 1. A token
     * above the page count is logged and skipped. A null or empty order gives pages 1 to n in
     * sequence.
     */
    private void loadGridView() {

        orderedPages.clear();

        if (attachment.getCommaSeparatedPageOrder() != null && !attachment.getCommaSeparatedPageOrder().equals("")) {

            final StringTokenizer tokenizer = new StringTokenizer(attachment.getCommaSeparatedPageOrder(), ",", false);
            while (tokenizer.hasMoreTokens()) {

                final int pageIndex = Integer.parseInt((String) tokenizer.nextElement()) - 1;

                if (pageIndex < thumbnails.length) {

                    final OrderedPage op = new OrderedPage(pageIndex + 1, thumbnails[pageIndex]);
                    orderedPages.add(op);
                } else {
                    Log.w(TAG, "Attempted to add a non existent PDF page to reorder grid.");
                }
            }

        } else {
            for (int i = 0, len = thumbnails.length; i < len; i++) {
                final OrderedPage op = new OrderedPage(i + 1, thumbnails[i]);
                orderedPages.add(op);
            }
        }

        orderedPagesAdapter.set(orderedPages);

        setPageCount(orderedPages.size());
    }

    /**
     * The argument is a grid position, not a page index. A position outside the list does nothing.
     */
    private void removeOrderedPage(int pageIndex) {

        animateOrderedPagesChanges();

        if (orderedPages.size() > 0) {

            if (pageIndex < orderedPages.size()) {
                final OrderedPage page = orderedPages.remove(pageIndex);
                orderedPagesAdapter.remove(page);
                setPageCount(orderedPages.size());
            }
        }

    }

    /**
     * Needs at least one page in the grid; otherwise a centered toast is shown and the screen
     * stays open. On success the attachment, with its new order, goes to the calling activity in
     * the result under the same key as the argument.
     */
    private void savePageOrder() {
        if (updateAttachment()) {

            startPageOrderUpdate(attachment.getId(), attachment.getCommaSeparatedPageOrder());

            Intent data = new Intent();
            data.putExtra(ATTACHMENT, attachment);
            requireActivity().setResult(1, data);
            requireActivity().finish();
        } else {
            final Toast toast = Toast.makeText(getActivity(), R.string.reorder_pdf_pages_empty_pages_text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void setListeners() {


        // This is the framework drag listener, which handles drops from the strip. The next call
        // takes the grid's own listener type for in-grid reordering, so it does not replace this
        // one.
        gridView.setOnDragListener(orderedPagesOnDragEventListener);


        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
            }

            @Override
            public void onDragStarted(int position) { }
        });

        gridView.setOnSelectedItemBitmapCreationListener(new DynamicGridView.OnSelectedItemBitmapCreationListener() {

            @Override
            public void onPostSelectedItemBitmapCreation(View view, int position, long itemId) { }

            @Override
            public void onPreSelectedItemBitmapCreation(View view, int position, long itemId) {

            }
        });


        // When an in-grid drag ends, the adapter holds the new arrangement. orderedPages is copied
        // from it so that later saves and position-based edits see the same order.
        gridView.setOnDropListener(() -> {

            gridView.stopEditMode();

            // Change orderedPages to reflect order in adapter
            orderedPages.clear();
            for (Object op1 : orderedPagesAdapter.getItems()) {
                OrderedPage op = (OrderedPage) op1;
                orderedPages.add(op);
            }
            setPageCount(orderedPages.size());
        });

        // A long press on a grid item starts the grid's reorder mode with that item picked up.
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            gridView.startEditMode(position);
            return true;
        });
    }

    /**
     * Both the visible fields and their padding copies get the same text. The singular label is
     * used only for exactly 1, so 0 uses the plural.
     */
    private void setPageCount(int pageCount) {
        this.pageCount.setText(Integer.toString(pageCount));
        this.pageCountPadding.setText(Integer.toString(pageCount));

        this.pageCountLabel.setText(
                pageCount == 1 ?
                        getString(R.string.reorder_pdf_pages_count_label_single) :
                        getString(R.string.reorder_pdf_pages_count_label));
        this.pageCountLabelPadding.setText(
                pageCount == 1 ?
                    getString(R.string.reorder_pdf_pages_count_label_single) :
                    getString(R.string.reorder_pdf_pages_count_label)
        );
    }

    private void startPageOrderUpdate(String id, String order) {
        apiServiceHelper.updateAttachmentPageOrder(
                getActivity(), id, order);
    }

    /**
     * Joins the grid's 1-based page numbers with commas and drops the trailing comma. For example,
     * [3,1,2] builds "3,1,2," and stores "3,1,2". Returns false and leaves the attachment's order
     * as it was when the grid is empty.
     */
    private boolean updateAttachment() {
        if (orderedPages.size() > 0) {

            final StringBuilder sb = new StringBuilder();
            for (OrderedPage orderedPage : orderedPages) {
                sb.append(orderedPage.pageNumber);
                sb.append(",");
            }

            attachment.setCommaSeparatedPageOrder(
                    sb.substring(0, sb.length() - 1));
            return true;
        } else {
            return false;
        }
    }

}
