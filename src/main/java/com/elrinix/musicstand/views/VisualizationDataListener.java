/*
 * Callback that receives each update of visualization data as a byte array.
 */
package com.elrinix.musicstand.views;

public interface VisualizationDataListener {
    void onVisualizationDataUpdated(byte[] data);
}
