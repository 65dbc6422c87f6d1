/*
 * Activity hooks for the module; cacheChordChart returns a file name, null on failure.
 */
package com.elrinix.musicstand.songs;

public interface ChordChartPreviewParent {

    void previewChordChart(String base64PDF);

    String cacheChordChart(String base64PDF);
}
