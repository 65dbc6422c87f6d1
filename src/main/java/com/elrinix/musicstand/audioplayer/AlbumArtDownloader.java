package com.elrinix.musicstand.audioplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.elrinix.musicstand.R;
import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class AlbumArtDownloader extends BaseImageDownloader {
    private AudioAttachmentCache audioAttachmentCache;
    /**
     * PNG bytes of the placeholder icon. Each call wraps them in a new ByteArrayInputStream, so
     * callers never share a read position.
     */
    private byte[] emptyAlbumArtBytes;

    public AlbumArtDownloader(Context context) {
        super(context);
        audioAttachmentCache =  CacheFactory.getInstance().createAudioAttachmentCache();
        initialize();
    }

    private void initialize() {
        // Uses the context field of BaseImageDownloader, which super(context) has already set, so
        // initialize must run after the superclass constructor.
        Bitmap emptyAlbumArtBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_album_black_48px);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        emptyAlbumArtBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        emptyAlbumArtBytes = outputStream.toByteArray();
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) {
        byte[] albumArtBytes = null;
        if (imageUri != null && imageUri.startsWith("cache://")) {
            String cacheEntryIdentifier = imageUri.substring("cache://".length());
            if (audioAttachmentCache.isInCache(context, cacheEntryIdentifier)) {
                Uri fileUri = audioAttachmentCache.
                        getCacheEntryResource(context, cacheEntryIdentifier, false);

                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                try {
                    metaRetriver.setDataSource(context, fileUri);

                    // Returns null when the file has no embedded picture, which leads to the
                    // placeholder below.
                    albumArtBytes = metaRetriver.getEmbeddedPicture();
                } finally {
                    // Release runs even if setDataSource throws. Any failure in release is
                    // swallowed so it cannot replace the result or the exception already in
                    // flight.
                    try {
                        metaRetriver.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (albumArtBytes == null) {
            albumArtBytes = emptyAlbumArtBytes;
        }
        return new ByteArrayInputStream(albumArtBytes);
    }
}
