/*
 * Static helpers for annotations: a status check, a pass that flags drawings covered by later
 * eraser strokes as culled, and the timestamp used for new annotations. cullDrawings takes a
 * page's drawings, turns their normalized point coordinates into pixels by multiplying x by width
 * and y by height, and marks each drawing through its culled flag.
 */
package com.elrinix.pco.models.annotations;

import android.graphics.Path;
import android.graphics.RectF;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.annotations.projects.Drawing;
import com.elrinix.pco.models.annotations.projects.Point;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AttachmentAnnotationHelper {

  /**
   * A null status or "ready" counts as current; any other status does not.
   */
  public static boolean attachmentAnnotationIsCurrent(AttachmentAnnotation attachmentAnnotation) {
    return (attachmentAnnotation.getStatus() == null || "ready".equals(attachmentAnnotation.getStatus()));
  }

  //region Cull Drawings

  // Marks drawings that lie completely inside the bounds of a later eraser stroke as culled
  public static void cullDrawings(AttachmentAnnotation attachmentAnnotation, int page,int width, int height) {
    // The returned list is a copy, but its Drawing objects are the stored ones, so setCulled below
    // changes the annotation itself.
    List<Drawing> drawings = attachmentAnnotation.getPageDrawings( page);
    if(drawings != null && drawings.size() > 0)
    {
      List<Integer> eraserIndices = new ArrayList<>();
      int index = 0;
      for(Drawing d : drawings)
      {
        // Every flag is reset first, so the result depends only on the current drawings and not on
        // an earlier run.
        d.setCulled(false);
        if( "eraser".equals(d.getTool().getName()) )
        {
          // Inserting at the front reverses the order, so later erasers are handled first; erasers
          // at indices 1 and 4 give the list [4, 1].
          eraserIndices.add(0,index);
        }
        index++;
      }
      Path p = new Path();
      for(Integer i : eraserIndices)
      {
        Drawing eraser = drawings.get(i);
        // An eraser's area is the rectangle spanned by its first and last points only; erasers
        // with fewer than two points cull nothing. First point (0.1, 0.2) and last (0.5, 0.1) on
        // 1000 by 800 give left 100, top 160, right 500, bottom 80, which sort turns into top 80,
        // bottom 160.
        if(eraser.getPoints().size() >= 2)
        {
          int lastPoint = eraser.getPoints().size() - 1;
          RectF undoBounds = new RectF( (float)(eraser.getPoints().get(0).getLocation().getX() * width),
              (float)(eraser.getPoints().get(0).getLocation().getY() * height),
              (float)(eraser.getPoints().get(lastPoint).getLocation().getX() * width),
              (float)(eraser.getPoints().get(lastPoint).getLocation().getY() * height));
          undoBounds.sort();
          // Only drawings before this eraser are checked, and ones already culled by a later
          // eraser are skipped.
          for(int j = i - 1; j >= 0; j--)
          {
            Drawing d = drawings.get( j);
            if(!d.isCulled() ) {
              RectF drawingBounds = null;
              // An earlier eraser is judged by its own first-to-last rectangle, without line
              // width, so it can be culled too.
              if( "eraser".equals(d.getTool().getName()) )
              {
                if(d.getPoints().size() >= 2)
                {
                  int lastDrawingPoint = d.getPoints().size() - 1;
                  drawingBounds = new RectF( (float)(d.getPoints().get(0).getLocation().getX() * width),
                      (float)(d.getPoints().get(0).getLocation().getY() * height),
                      (float)(d.getPoints().get(lastDrawingPoint).getLocation().getX() * width),
                      (float)(d.getPoints().get(lastDrawingPoint).getLocation().getY() * height));
                  drawingBounds.sort();
                }
              }
              else
              {
                // One Path is reused for every drawing, so it is reset before each drawing's
                // points are added.
                p.reset();
                for(Point point : d.getPoints())
                {
                  if(p.isEmpty())
                  {
                    p.moveTo((float)point.getLocation().getX() * width, (float)point.getLocation().getY() * height);
                  }
                  else
                  {
                    p.lineTo((float)point.getLocation().getX() * width, (float)point.getLocation().getY() * height);
                  }
                }
                drawingBounds = new RectF();
                p.computeBounds( drawingBounds, true);
                // Expands the bounds on every side by half the line width scaled by height, e.g.
                // width 0.01 on a 1000-pixel page gives 5 pixels.
                float lineOffset = (float)d.getTool().getLineWidth() * height / 2;
                drawingBounds.inset( -lineOffset, -lineOffset);
              }
              if(drawingBounds != null) {
                // The drawing must lie fully inside the eraser rectangle; a drawing only partly
                // covered stays visible.
                if(undoBounds.contains( drawingBounds) )
                  d.setCulled( true);
              }
            }
          }
        }
      }
    }
  }
  //endregion Cull Drawings

  //region Persistence Util

  public static String generateCurrentDate() {
    // Locale.US keeps the digits and separators in the pattern the same on every device.
    return ApiDateUtils.generateFormattedDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, true);
  }

  //endregion Persistence Util

}
