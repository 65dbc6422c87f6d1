/*
 * Binds audio playlist items to rows of a sticky-header list. Rows are grouped under one header
 * per play list section, and each row shows whether its item is playing, preparing or skipped, and
 * whether its file is cached, downloading or not yet downloaded. One touch listener shared by
 * every row lets the user slide a row left. Reaching a pixel threshold and then lifting calls
 * ToggleSkipItemInterface with the row position, and the row animates back. The listener finds
 * that position through the view holder that getView stores as the content view's tag.
 * setAudioActive changes a flag read by every row's visualizer and rebinds the list.
 */
package com.elrinix.musicstand.audioplayer.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.views.AudioVisualizerView;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AudioPlayerListAdapter extends ArrayAdapter<AudioPlayListItem> implements StickyListHeadersAdapter {

    /**
     * Callback receiving the adapter position of a row whose slide reached the threshold before
     * the gesture ended.
     */
    public interface ToggleSkipItemInterface {

        void toggleSkipItem(int position);
    }

    /**
     * The same list handed to ArrayAdapter; every position lookup reads this list directly.
     */
    private List<AudioPlayListItem> data;
    private View.OnClickListener downloadAudioFileOnClickListener;
    private View.OnClickListener itemOnClickListener;
    /**
     * Used to stop the list from taking over the touch stream while a row is being slid.
     */
    private ListView listView;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private int defaultColor;
    private int skippedColor;
    /**
     * Horizontal slide distance, in pixels, at which a skip is triggered and beyond which the row
     * stops moving.
     */
    private int slideThreshold;
    /**
     * The row's indicator label shows skipItemText for a playing item and playItemText for a
     * skipped one.
     */
    private String skipItemText;
    private String playItemText;
    private ToggleSkipItemInterface toggleSkipItemInterface;

    private boolean isAudioActive;

    public AudioPlayerListAdapter(Context context, int textViewResourceId, List<AudioPlayListItem> data, View.OnClickListener downloadAudioFileOnClickListener, View.OnClickListener itemOnClickListener, ListView listView, ToggleSkipItemInterface toggleSkipItemInterface) {
        super(context, textViewResourceId, data);
        this.data = data;
        this.downloadAudioFileOnClickListener = downloadAudioFileOnClickListener;
        this.itemOnClickListener = itemOnClickListener;
        this.listView = listView;
        this.toggleSkipItemInterface = toggleSkipItemInterface;
        this.inflater = LayoutInflater.from(context);
        // Loading, empty and failed images all show the same placeholder. Images are cached in
        // memory only, and the zero fade duration makes them appear at once.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(2131230881)
                .showImageForEmptyUri(2131230881)
                .showImageOnFail(2131230881)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
        defaultColor = context.getResources().getColor(R.color.audio_player_item_text_color);
        skippedColor = context.getResources().getColor(R.color.audio_player_item_skipped_text_color);
        slideThreshold = (int)context.getResources().getDimension(R.dimen.audio_player_skip_playlist_item_slide_threshold);
        skipItemText = context.getResources().getString(R.string.skip_audio_item_text);
        playItemText = context.getResources().getString(R.string.play_audio_item_text);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal section ids share one sticky header.
        return data.get(position).getPlayListSectionId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        View returnedView;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.audio_file_header_row, parent, false);
            holder.headerTitle = (TextView) convertView.findViewById(R.id.section_index);
            holder.headerSubTitle = (TextView) convertView.findViewById(R.id.header_sub_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        returnedView = convertView;
        AudioPlayListItem item = data.get(position);
        // A null section name shows as an empty title. The BPM subtitle is shown only when the
        // arrangement BPM is positive.
        holder.headerTitle.setText(item.getPlayListSectionName() == null ? "" : item.getPlayListSectionName());
        if (item.getArrangementBpm() > 0) {
            holder.headerSubTitle.setText(String.valueOf(item.getArrangementBpm()));
            holder.headerSubTitle.setVisibility(View.VISIBLE);
        } else {
            holder.headerSubTitle.setVisibility(View.GONE);
        }
        return returnedView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayListItemViewHolder holder = null;
        View returnedView;
        if (convertView == null) {
            // Listeners are attached only when a row is inflated. Recycled rows keep them, so only
            // the tags below change per bind.
            convertView = inflater.inflate(R.layout.audio_file_detail, parent, false);
            holder = new PlayListItemViewHolder();
            holder.skipItemContainer = convertView.findViewById(R.id.skip_item_container);
            holder.itemContentContainer = convertView.findViewById(R.id.item_content_container);
            holder.itemContentContainer.setOnClickListener(itemOnClickListener);
            holder.itemContentContainer.setOnTouchListener(itemSlideOnTouchListener);
            holder.audioFileDownload = convertView.findViewById(R.id.audio_file_download);
            holder.audioFileDownload.setOnClickListener(downloadAudioFileOnClickListener);
            holder.audioFileDownloading = convertView.findViewById(R.id.audio_file_downloading);
            holder.albumArt = (ImageView) convertView.findViewById(R.id.album_art);
            holder.youTubeLogo = convertView.findViewById(R.id.you_tube_logo);
            holder.title = (TextView) convertView.findViewById(R.id.filename);
            holder.playingIndicator = (AudioVisualizerView) convertView.findViewById(R.id.currentlyPlayingIndicator);
            holder.preparingIndicator = convertView.findViewById(R.id.preparingIndicator);
            holder.skipItemIndicator = convertView.findViewById(R.id.skip_item_indicator);
            holder.skipItemIndicatorText = (TextView) convertView.findViewById(R.id.skip_item_indicator_text);
            convertView.setTag(holder);
        } else {
            holder = (PlayListItemViewHolder) convertView.getTag();
        }
        returnedView = convertView;
        holder.position = position;
        // Recycled views move between positions, so these tags are refreshed on every bind. The
        // touch listener reads the holder's position, and the download button carries the row
        // position as an Integer.
        holder.itemContentContainer.setTag(holder);
        holder.audioFileDownload.setTag(Integer.valueOf(position));
        AudioPlayListItem item = data.get(position);

        String filename = item.getAttachment().getFilename();
        // Drops the text after the last dot, so "intro.take2.mp3" becomes "intro.take2". A name
        // without a dot is kept whole, and ".mp3" becomes an empty title.
        String title = !filename.contains(".") ? filename : filename.substring(0, filename.lastIndexOf('.'));
        holder.title.setText(title);
        if (item.isSkip()) {
            holder.title.setTextColor(skippedColor);
        } else {
            holder.title.setTextColor(defaultColor);
        }
        holder.skipItemIndicator.setEnabled(item.isSkip());
        if (item.isSkip()) {
            holder.skipItemIndicatorText.setText(playItemText);
        } else {
            holder.skipItemIndicatorText.setText(skipItemText);
        }
        // INVISIBLE rather than GONE keeps each indicator's layout space, so rows don't shift when
        // playback state changes.
        holder.playingIndicator.setInputActive(isAudioActive);
        if (item.isPlaying()) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
        }
        if (item.isPreparing()) {
            holder.preparingIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.preparingIndicator.setVisibility(View.INVISIBLE);
        }
        if (!item.isYouTubeItem()) { // audio file
            holder.youTubeLogo.setVisibility(View.INVISIBLE);
            if (item.isCached()) {
                holder.audioFileDownload.setVisibility(View.INVISIBLE);
                holder.audioFileDownloading.setVisibility(View.INVISIBLE);
                holder.albumArt.setVisibility(View.VISIBLE);
                if (!item.getAttachment().isRehearsalMix()) {
                    imageLoader.displayImage("cache://" + item.getAttachment().generateCacheKey(), holder.albumArt, options, null);
                } else {
                    imageLoader.displayImage(item.getAttachment().getPartImageUrl(), holder.albumArt, options, null);
                }
            } else if (item.isCaching() || item.isQueuedForCaching()) {
                holder.audioFileDownload.setVisibility(View.INVISIBLE);
                holder.albumArt.setVisibility(View.INVISIBLE);
                holder.audioFileDownloading.setVisibility(View.VISIBLE);
            } else {
                holder.audioFileDownloading.setVisibility(View.INVISIBLE);
                holder.albumArt.setVisibility(View.INVISIBLE);
                holder.audioFileDownload.setVisibility(View.VISIBLE);
            }
        } else { // you tube item
            holder.audioFileDownload.setVisibility(View.INVISIBLE);
            holder.audioFileDownloading.setVisibility(View.INVISIBLE);
            holder.albumArt.setVisibility(View.INVISIBLE);
            holder.youTubeLogo.setVisibility(View.VISIBLE);
        }
        return returnedView;
    }

    public static class PlayListItemViewHolder {

        int position;
        View itemContentContainer;
        View skipItemContainer;
        ImageView albumArt;
        TextView title;
        View audioFileDownload;
        View audioFileDownloading;
        View youTubeLogo;
        AudioVisualizerView playingIndicator;
        View preparingIndicator;
        View skipItemIndicator;
        TextView skipItemIndicatorText;
    }

    static class HeaderViewHolder {

        TextView headerTitle;
        TextView headerSubTitle;
    }

    /**
     * A single instance serves all rows, so the gesture state below is shared and holds one
     * gesture at a time. It is reset on each ACTION_DOWN.
     */
    private View.OnTouchListener itemSlideOnTouchListener = new View.OnTouchListener() {

        private PlayListItemViewHolder viewHolder;

        private int initialX = 0;

        private int initialY = 0;

        // The system touch slop in pixels. Movement below it does not count as a slide.
        private final float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        private boolean slideTriggered;

        // Once set, it stays set until the next ACTION_DOWN. Sliding back before lifting still
        // toggles the skip.
        private boolean skipTriggered;

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // The holder comes from the view's tag, so this only works on views bound by getView.
            viewHolder = (PlayListItemViewHolder) view.getTag();
            AudioPlayListItem item = data.get(viewHolder.position);
            boolean retVal = true;

            int x = 0;
            int y = 0;
            int deltaX = 0;
            int deltaY = 0;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = (int) event.getX();
                    initialY = (int) event.getY();
                    skipTriggered = false;
                    slideTriggered = false;
                    // An unskipped row passes the press through for normal tap handling. A skipped
                    // row is instead pre-slid by the slop width, revealing its play hint.
                    if (!item.isSkip()) {
                        view.onTouchEvent(event);
                    } else {
                        slide(view, viewHolder.skipItemContainer, -(int) slop);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = (int) event.getX();
                    y = (int) event.getY();
                    deltaX = x - initialX;
                    deltaY = y - initialY;

                    // A slide starts when horizontal travel exceeds the slop and vertical travel
                    // is under half of it. With slop 8 and deltaX -20, deltaY 9 starts a slide (9
                    // < 10) but deltaY 10 does not. The list is then blocked from intercepting, so
                    // it won't scroll, and the pressed highlight is cleared.
                    if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                        slideTriggered = true;
                        listView.requestDisallowInterceptTouchEvent(true);
                        view.setPressed(false);
                    }

                    if (slideTriggered) {
                        if (deltaX < 0) { // only allow slide left
                            // Past the threshold the anchor moves with the finger, so the row
                            // stays clamped. With threshold 100, initialX 300 and x 150, deltaX
                            // becomes -100 and initialX 250, so moving back to x 160 gives -90 and
                            // the row follows at once.
                            if (deltaX <= -slideThreshold) {
                                initialX = initialX + deltaX + slideThreshold;
                                deltaX = -slideThreshold;
                            }
                            slide(view, viewHolder.skipItemContainer, deltaX);

                            // The indicator enlarges once, on the first event that reaches the
                            // full threshold.
                            if (deltaX == -slideThreshold && !skipTriggered) {
                                skipTriggered = true;
                                indicateSkipTriggered(viewHolder.skipItemIndicator, viewHolder.skipItemIndicatorText);
                            }
                        } else {
                            // Rightward movement does not move the row; the anchor jumps to the
                            // finger so no rightward travel builds up.
                            initialX = initialX + deltaX;
                        }
                    }
                    view.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel is handled like a lift, so a cancelled slide past the threshold still
                // toggles the skip.
                case MotionEvent.ACTION_CANCEL:
                    if (slideTriggered) {

                        // Disable touch while the release is handled
                        view.setEnabled(false);

                        // The row is disabled while the final event is dispatched below. A
                        // disabled view does not fire its click listener, so a finished slide is
                        // not also treated as a tap.
                        if (skipTriggered && toggleSkipItemInterface != null) {
                            toggleSkipItemInterface.toggleSkipItem(viewHolder.position);
                        }
                        release(view, viewHolder.skipItemContainer, viewHolder.skipItemIndicator, viewHolder.skipItemIndicatorText);
                        listView.requestDisallowInterceptTouchEvent(false);
                    } else if (item.isSkip()) {
                        release(view, viewHolder.skipItemContainer, viewHolder.skipItemIndicator, viewHolder.skipItemIndicatorText);

                    }
                    view.onTouchEvent(event);

                    // Re-enable touch
                    view.setEnabled(true);
                    break;
                default:
                    // Other actions, such as extra pointers, are reported as not handled.
                    retVal = false;
            }
            return retVal;
        }

        private void slide(View contentView, View alternateView, int slideDistance) {
            // A negative distance moves the left padding and the opposite right padding, shifting
            // the content left. The alternate view then sits in the uncovered strip: with right
            // edge 400 and distance -40 its x is 360.
            contentView.setPadding(slideDistance, contentView.getPaddingTop(), -slideDistance, contentView.getPaddingBottom());
            if (alternateView.getVisibility() != View.VISIBLE) {
                alternateView.setVisibility(View.VISIBLE);
            }
            alternateView.setX(contentView.getRight() - Math.abs(slideDistance));
        }

        private void release(final View contentView, final View alternateView, final View... otherViewsToReset) {
            if (AndroidRuntimeUtils.hasHoneycomb()) {
                // Animates the left padding from its current value back to 0 over 150 ms, moving
                // the alternate view in step. When the animation ends the alternate view is hidden
                // and the indicator scale is reset.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(contentView.getPaddingLeft(), 0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        contentView.setPadding((int) animation.getAnimatedValue(), contentView.getPaddingTop(), -((int) animation.getAnimatedValue()), contentView.getPaddingBottom());
                        alternateView.setX(contentView.getRight() - Math.abs((int) animation.getAnimatedValue()));
                    }
                });
                valueAnimator.setDuration(150L);
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        alternateView.setVisibility(View.INVISIBLE);
                        resetSkipTriggered(otherViewsToReset);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // do nothing
                    }
                });
                valueAnimator.start();
            } else {
                contentView.setPadding(0, contentView.getPaddingTop(), 0, contentView.getPaddingBottom());
                alternateView.setVisibility(View.INVISIBLE);
            }
        }

        private void indicateSkipTriggered(final View... views) {
            for (final View view : views) {
                if (AndroidRuntimeUtils.hasHoneycomb()) {
                    // Scales each view from 1 to 1.3 with an overshoot. The views stay enlarged
                    // until resetSkipTriggered runs when the release animation ends.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 1.3f);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            view.setScaleX((float) animation.getAnimatedValue());
                            view.setScaleY((float) animation.getAnimatedValue());
                        }
                    });
                    valueAnimator.setInterpolator(new OvershootInterpolator());
                    valueAnimator.setDuration(150L);
                    valueAnimator.start();
                } else {
                    view.setScaleX(1.3f);
                    view.setScaleY(1.3f);
                }
            }
        }

        private void resetSkipTriggered(final View... views) {
            for (final View view : views) {
                view.setScaleX(1);
                view.setScaleY(1);
            }
        }
    };

    /**
     * The flag is read for every row's visualizer in getView; notifyDataSetChanged makes the
     * visible rows rebind with it.
     */
    public void setAudioActive(boolean isAudioActive) {
        this.isAudioActive = isAudioActive;
        notifyDataSetChanged();
    }
}
