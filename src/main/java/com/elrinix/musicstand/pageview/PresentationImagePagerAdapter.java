/*
 * Supplies the pages of a ViewPager that presents PDF pages. Each page holds an ImageView that is
 * rendered through the shared ImageWorker once it gets a nonempty, changed layout.
 * updatePdfRenderingInformationHolderData copies the incoming holders into private presentation
 * holders that carry the scale normalization factor, then makes the pager rebuild every page,
 * because getItemPosition always answers POSITION_NONE. In landscape, portrait pages take half the
 * pager width so two show side by side, while landscape pages fill it. Optional labels show the
 * current item's key and, on a plan item's last page, the next item's title.
 */
package com.elrinix.musicstand.pageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.bitmaputil.ImageWorker;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.settings.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

public class PresentationImagePagerAdapter extends PagerAdapter implements View.OnLayoutChangeListener {

  public PresentationImagePagerAdapter(
      Context context,
      boolean isLandscape,
      ImageWorker imageWorker,
      float scaleNormalizationFactor) {
    super();
    this.context = context;
    this.isLandscape = isLandscape;
    this.imageWorker = imageWorker;
    this.scaleNormalizationFactor = scaleNormalizationFactor;
    layoutInflater = LayoutInflater.from(context);
  }

  /**
   * A page is the last of its item when it ends the list or the next holder has a different plan
   * item id; for example, ids [4,4,7] mark positions 1 and 2 as last. A position past the end
   * gives false.
   */
  private boolean isLastPage(int position) {
    boolean isLastPage = false;
    if (position == renderingInformationHolders.size() - 1) {
      isLastPage = true;
    } else if (position < renderingInformationHolders.size() - 1) {
      // the next page belongs to a different plan item, so this is the last page of the current one
      int currentPlanItemId = renderingInformationHolders.get(position).getPlanItemId();
      int nextPlanItemId = renderingInformationHolders.get(position + 1).getPlanItemId();
      if (currentPlanItemId != nextPlanItemId) {
        isLastPage = true;
      }
    }
    return isLastPage;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    View view = (View) object;
    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
    if (imageView != null) {
      // Cancels rendering still in progress and drops the bitmap so a removed page holds no image
      // memory; removing the listener stops any further loads for this view.
      ImageWorker.cancelWork(imageView);
      imageView.setImageDrawable(null);
      imageView.setImageBitmap(null);
      imageView.removeOnLayoutChangeListener(this);
    }
    container.removeView(view);
  }

  @Override
  public int getCount() {
    return renderingInformationHolders.size();
  }

  @Override
  public int getItemPosition(Object object) {
    // Answering POSITION_NONE for every page makes notifyDataSetChanged destroy and recreate all
    // pages, so new holder data always shows.
    return POSITION_NONE;
  }

  @Override
  public float getPageWidth(int position) {
    // Example: on a landscape device a portrait page gets width 0.5, so two pages share the
    // screen; a landscape page, or any page when the device is portrait, gets 1. A position past
    // the end is treated as portrait.
    if (isLandscape) {
      PDFUtils.PdfRenderingInformationHolder holder = null;
      boolean isPageLandscape = false;
      if (renderingInformationHolders != null) {
        if (position <= renderingInformationHolders.size() - 1) {
          holder = renderingInformationHolders.get(position);
        }
        if (holder != null && holder.isPageIsLandscape()) {
          isPageLandscape = true;
        }
      }
      return isPageLandscape ? 1f : 0.5f;
    } else {
      return 1f;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view = layoutInflater.inflate(R.layout.pdf_image_presentation, container, false);
    View progressView = view.findViewById(R.id.imageLoading);
    progressView.setVisibility(View.INVISIBLE);
    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
    // The image is not loaded here; onLayoutChange loads it once the view has a size and uses the
    // position stored as the tag to find its holder.
    imageView.addOnLayoutChangeListener(this);
    imageView.setTag(position);
    TextView nextItemPreview = (TextView) view.findViewById(R.id.next_item_preview);
    TextView currentItemKey = (TextView) view.findViewById(R.id.current_item_key);
    if (position <= renderingInformationHolders.size() - 1) {
      PDFUtils.PdfRenderingInformationHolder holder =  renderingInformationHolders.get(position);
      // A null or empty title or key leaves that label's text unset.
      if (holder != null && holder.getNextItemTitle() != null && !holder.getNextItemTitle().equals("")) {
        nextItemPreview.setText("Next: " + holder.getNextItemTitle());
      }
      if (holder != null && holder.getItemKey() != null && !holder.getItemKey().equals("")) {
        currentItemKey.setText("Key: " + holder.getItemKey());
      }
    }
    // The next-item preview shows only on an item's last page and only when its setting is on; the
    // key label follows its own setting on every page.
    if (!isLastPage(position) || !SettingsUtils.isShowNextItemPreviewEnabled(context)) {
      nextItemPreview.setVisibility(View.GONE);
    }
    currentItemKey.setVisibility(SettingsUtils.isShowKeyForCurrentItemEnabled(context) ? View.VISIBLE : View.GONE);
    container.addView(view);
    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Override
  public void onLayoutChange(View view, int left, int top, int right, int bottom,
                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Skips zero-size layouts and repeats of the same bounds, so each real size change triggers
    // one load.
    if (left == 0 && top == 0 && right == 0 && bottom == 0
        || left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
      return; // empty or unchanged layout
    }

    PDFUtils.PdfRenderingInformationHolder holder = null;
    // A tag position past the end of the list passes a null holder to loadImage.
    if ((int) view.getTag() <= renderingInformationHolders.size() - 1) {
      holder = renderingInformationHolders.get((int) view.getTag());
    }
    imageWorker.loadImage(holder, (ImageView) view);
  }

  public void updatePdfRenderingInformationHolderData(List<PDFUtils.PdfRenderingInformationHolder> holders) {
    // The old list is cleared first, so null input leaves the adapter empty.
    renderingInformationHolders.clear();
    if (holders != null) {
      for (PDFUtils.PdfRenderingInformationHolder holder : holders) {
        PresentationPdfRenderingInformationHolder presentationHolder = new PresentationPdfRenderingInformationHolder();
        // Each source holder's data goes into a new presentation holder, so the worker can read
        // the scale factor through ImageWorker.ForPresentation.
        holder.copyToTarget(presentationHolder);
        this.renderingInformationHolders.add(presentationHolder);
      }
    }
    notifyDataSetChanged();
  }

  private float scaleNormalizationFactor;
  private Context context;
  private boolean isLandscape;

  private ImageWorker imageWorker;
  private LayoutInflater layoutInflater;
  private List<PDFUtils.PdfRenderingInformationHolder> renderingInformationHolders =
      new ArrayList<PDFUtils.PdfRenderingInformationHolder>();

  /**
   * Declared as an inner class so getScaleNormalizationFactor reads the enclosing adapter's
   * factor; createClone copies into a new instance of this same subtype, so a clone keeps the
   * factor.
   */
  private class PresentationPdfRenderingInformationHolder
      extends PDFUtils.PdfRenderingInformationHolder
  implements ImageWorker.ForPresentation {

    @Override
    public float getScaleNormalizationFactor() {
      return scaleNormalizationFactor;
    }

    @Override
    public PresentationPdfRenderingInformationHolder createClone() {
      PresentationPdfRenderingInformationHolder clone = new PresentationPdfRenderingInformationHolder();
      this.copyToTarget(clone);
      return clone;
    }
  }
}
