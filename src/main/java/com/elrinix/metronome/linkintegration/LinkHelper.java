/*
 * Wraps a native link manager from the metronome-lib library, holding it as a long handle that is
 * 0 when no manager exists. createLinkManager must succeed before the other methods reach native
 * code; until then they do nothing or return fallbacks of false, 0 or -1.0. getLinkManagerHandle
 * exposes the raw handle so it can be passed to other native code, such as
 * AudioEngineHelper.setLinkManagerHandle.
 */
package com.elrinix.metronome.linkintegration;

public class LinkHelper {

    private static final String TAG = LinkHelper.class.getSimpleName();

    private long linkManagerHandle;

    static {
        System.loadLibrary("metronome-lib");
    }

    public LinkHelper() {
        linkManagerHandle = 0;
    }

    /**
     * startingBpm is used only on creation: if a manager already exists the value is ignored and
     * true is returned, so a second call with 140 after creating at 120 leaves the tempo
     * unchanged.
     */
    public boolean createLinkManager(double startingBpm) {
        if (linkManagerHandle == 0) {
            linkManagerHandle = nativeCreateLinkManagerWithBpm(startingBpm);
        }
        return linkManagerHandle != 0;
    }

    public void deleteLinkManager() {
        if (linkManagerHandle != 0) {
            nativeDeleteLinkManager(linkManagerHandle);
        }
        // Cleared even when no manager existed, so repeated calls make no further native call.
        linkManagerHandle = 0;
    }

    public void enable(boolean enable) {
        if (linkManagerHandle != 0) {
            nativeEnable(linkManagerHandle, enable);
        }
    }

    public void enableStartStopSync(boolean enable) {
        if (linkManagerHandle != 0) {
            nativeEnableStartStopSync(linkManagerHandle, enable);
        }
    }

    /**
     * Returns the handle without any check, so 0 means no manager exists.
     */
    public long getLinkManagerHandle() {
        return linkManagerHandle;
    }

    public boolean isEnabled() {
        if (linkManagerHandle != 0) {
            return nativeIsEnabled(linkManagerHandle);
        }
        return false;
    }

    public boolean isPlaying() {
        if (linkManagerHandle != 0) {
            return nativeIsPlaying(linkManagerHandle);
        }
        return false;
    }

    /**
     * Without a manager this returns 0, the same as a manager with no peers.
     */
    public long numPeers() {
        if (linkManagerHandle != 0) {
            return nativeNumPeers(linkManagerHandle);
        }
        return 0;
    }

    public double phase(double quantum) {
        if (linkManagerHandle != 0) {
            return nativePhase(linkManagerHandle, quantum);
        }
        // -1.0 marks the no-manager case here and in tempo().
        return -1.0;
    }

    public void setIsPlaying(boolean isPlaying) {
        if (linkManagerHandle != 0) {
            nativeSetIsPlaying(linkManagerHandle, isPlaying);
        }
    }

    public void setTempo(double tempo) {
        if (linkManagerHandle != 0) {
            nativeSetTempo(linkManagerHandle, tempo);
        }
    }

    public double tempo() {
        if (linkManagerHandle != 0) {
            return nativeTempo(linkManagerHandle);
        }
        return -1.0;
    }

    // Native/JNI methods

    private native double nativeBeat(long linkManagerHandle, double atTime);
    private native long nativeCreateLinkManager();
    private native long nativeCreateLinkManagerWithBpm(double startingBpm);
    private native void nativeDeleteLinkManager(long linkManagerHandle);
    private native void nativeEnable(long linkManagerHandle, boolean enable);
    private native void nativeEnableStartStopSync(long linkManagerHandle, boolean enable);
    private native boolean nativeIsEnabled(long linkManagerHandle);
    private native boolean nativeIsPlaying(long linkManagerHandle);
    private native boolean nativeIsStartStopSyncEnabled(long linkManagerHandle);
    private native long nativeNumPeers(long linkManagerHandle);
    private native double nativePhase(long linkManagerHandle, double atTime);
    private native void nativeRequestBeatAtStartPlayingTime(long linkManagerHandle,
                                                            double beatNumber,
                                                            double quantum);
    private native void nativeSetIsPlaying(long linkManagerHandle, boolean isPlaying);
    private native void nativeSetTempo(long linkManagerHandle, double bpm);
    private native double nativeTempo(long linkManagerHandle);

}
