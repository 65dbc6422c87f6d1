package com.elrinix.musicstand.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pdf.PDFUtils;

import org.junit.Test;

import java.io.File;

/**
 * Opening a plan item on the music stand: the plan is fetched and its PDFs downloaded the way the
 * plan screen starts it, then the page view shows the pages rendered from the downloaded file.
 */
public class PageViewActivityTest extends PageViewTestBase {

    @Test
    public void planItemShowsItsPdfPagesRenderedFromTheDownloadedFile() throws Exception {
        loadPlan();
        assertTrue(new File(PDFUtils.getInstance().getAttachmentStorageDir(context), "ms_7001.pdf").isFile());
        openPlanItem(SONG_ITEM, 2);

        Bitmap page = ((BitmapDrawable) ((ImageView) pager.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                dark += Color.luminance(page.getPixel(x, y)) < 0.2f ? 1 : 0;
            }
        }
        // the page's title, large page number and footer in black on white
        assertTrue("dark pixels: " + dark, dark > 200);
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() - 3, page.getHeight() / 2));
    }
}
