/*
 * Caches downloaded audio attachments as files in an "audio_file_cache" folder under the app's
 * external files directory, and keeps a SQLite table row per entry holding its key, display
 * filename and expiry timestamp. A download first marks the key as in progress by creating a
 * ".temp" file and an in-memory edit-map entry. It then streams into that temp file, and finally
 * either renames it to the final name and saves the row, or aborts by deleting the temp file and
 * row. A second in-memory map tracks keys queued for caching but not yet started; both maps and
 * the file/row changes are guarded by a static write lock. Changes are broadcast on the cache
 * content URI, and after a successful download trimCache drops orphaned rows, expired entries and
 * the oldest files beyond 500 MB.
 */
package com.elrinix.pco.api.organization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.network.UserAgentInfoProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBasedAudioAttachmentCache implements AudioAttachmentCache {

    private static String TAG = "FileBasedAudioAttachmentCache";

    private UserAgentInfoProvider userAgentInfoProvider;
    private ApiClient apiClient;
    private AttachmentApi attachmentApi;

    /**
     * The locks are static, so they are shared by every instance of this class, while the two maps
     * below are per instance. The init lock covers directory creation, the write lock covers maps,
     * files and rows, and trimCache holds only the trim lock.
     */
    private final static Object CACHE_INIT_LOCK = new Object();
    private final static Object CACHE_WRITE_LOCK = new Object();
    private final static Object CACHE_TRIM_LOCK = new Object();

    /**
     * Keys whose download is in progress, mapped to their attachment. A key counts as being cached
     * only while it is in this map and its temp file also exists.
     */
    private final Map<String, Attachment> editCacheEntryMap = new HashMap<>();
    /**
     * Keys requested through queueForCaching and not yet started. Starting, committing, aborting,
     * removing or clearing a key each drop it from here.
     */
    private final Map<String, Attachment> queuedForCachingMap = new HashMap<>();

    public FileBasedAudioAttachmentCache(UserAgentInfoProvider userAgentInfoProvider, ApiClient apiClient, AttachmentApi attachmentApi) {
        super();

        this.userAgentInfoProvider = userAgentInfoProvider;
        this.apiClient = apiClient;
        this.attachmentApi = attachmentApi;
    }

    @Override
    public void onCreatePersistentStorage(SQLiteDatabase db) {
        CacheTable.onCreate(db);
    }

    @Override
    public void onUpdatePersistenceStorage(SQLiteDatabase db, int oldVersion, int newVersion) {
        CacheTable.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns null when external storage is not mounted, when reading its state throws, or when
     * getExternalFilesDir gives null. Callers then pass that null as the parent of a File, which
     * Java treats as a path with no parent.
     */
    private File getCacheDir(Context context) {
        String extStorageState = "";
        try {
            extStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // treat as not mounted
        }
        File outFile = null;
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            outFile = context.getExternalFilesDir(null);
        }
        File cacheDir = null;
        if(outFile != null) {
            cacheDir = new File(outFile, "audio_file_cache");
            // Creating the folder under a lock keeps concurrent callers from racing on the
            // exists/mkdirs check.
            synchronized (CACHE_INIT_LOCK) {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }
        }
        return cacheDir;
    }

    private String getCacheFilename(String cacheKey) {
        return generateCacheFileName(cacheKey);
    }

    /**
     * The ".temp" suffix is what getCacheFilesSorted and cacheSize filter out, so an in-progress
     * download is never counted or trimmed as a finished file.
     */
    private String getCacheTempFilename(String cacheKey) {
        return generateCacheFileName(cacheKey) + ".temp";
    }

    /**
     * URL-encodes the key so it is usable as one file name; for example "a/b c" becomes "a%2Fb+c".
     * If encoding throws, the raw key is used unchanged.
     */
    private String generateCacheFileName(String cacheKey) {
        String filename = cacheKey;
        try {
            filename = URLEncoder.encode(cacheKey, "UTF-8");
        } catch (Exception e) {
            // n.b. leave filename unchanged
        }
        return filename;
    }

    private File getCacheFile(Context context, String cacheKey) {
        return new File(getCacheDir(context), getCacheFilename(cacheKey));
    }

    /**
     * Returns the cache files sorted oldest modified first, leaving out files that are currently being downloaded
     */
    private File[] getCacheFilesSorted(File cacheDir) {
        // A null folder yields this empty array, so trimCache's loop simply does nothing.
        File[] files = new File[0];
        if(cacheDir != null) {
            files = cacheDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File directory, String fileName) {
                    // leave out "*.temp" file names
                    return !fileName.endsWith(".temp");
                }
            });

            // Each Pair snapshots lastModified once, so the sort keys stay fixed even if file
            // times change while sorting.
            Pair[] sortableFiles = new Pair[files.length];
            for(int i = 0; i < files.length; i++) {
                sortableFiles[i] = new Pair(files[i]);
            }

            Arrays.sort(sortableFiles);
            for(int i = 0; i < files.length; i++) {
                files[i] = sortableFiles[i].file;
            }
        }
        return files;
    }

    /**
     * Rehearsal mixes (either flag) get an expiry seven days from now, whatever the attachment
     * says. Other attachments keep their own expiresAt string, which commitCacheEntry later
     * converts to a timestamp.
     */
    private String getExpiresAt(Attachment attachment) {
        // rehearsal mix files expire 7 days from today
        if(attachment.isRehearsalMix() || attachment.isRehearsalMixV2()) {
            return ApiDateUtils.getFilesExpireAtDaysFromToday(7);
        } else {
            return attachment.getExpiresAt();
        }
    }


    /* START: Synchronized methods */
    // these are blocking operations so use carefully

    /**
     * Downloads the attachment into the cache, returns true if it was cached successfully
     */
    @Override
    public boolean addToCache(final Context context, Attachment attachment, String cacheKey) {
        // The check and the marking happen together under the write lock, so two threads cannot
        // both start downloading the same key.
        boolean success = false;
        // the same attachment can't be added more than once
        synchronized (CACHE_WRITE_LOCK) {
            // When the key is already cached or in progress, any leftover queue entry is dropped
            // and observers are told, and the call returns false without downloading.
            if(isInCache(context, cacheKey) || cacheEntryBeingEdited(context, cacheKey)) {
                // already cached or currently being cached
                if(queuedForCachingMap.containsKey(cacheKey)) {
                    // no longer queued
                    queuedForCachingMap.remove(cacheKey);
                    notifyAudioCacheChanged(context);
                }
                return false;
            }

            editCacheEntry(context, attachment, cacheKey);
        }

        // The converted URL is resolved lazily and stored on the attachment for reuse. A failure
        // here aborts the entry, clearing its temp file, row and map state.
        try {
            if (attachment.getConvertedUrl() == null) {
                attachment.setConvertedUrl(ApiUtils.getInstance().getAttachmentUrl(attachment, attachmentApi, context));
            }
        } catch (Exception e) {
            abortCacheEntry(context, cacheKey);
            return false;
        }

        File tempFile;
        InputStream is = null;
        BufferedOutputStream os = null;
        try {
            // From here on the work runs outside the write lock, so network I/O does not block
            // other cache calls that need that lock.
            tempFile = new File(getCacheDir(context), getCacheTempFilename(cacheKey));
            is = apiClient.doGetStreamForAttachment(context, attachment.getConvertedUrl());
            final int bufferSize = 8192;
            is = new BufferedInputStream(is, bufferSize);
            os = new BufferedOutputStream(new FileOutputStream(tempFile.getAbsolutePath()), bufferSize);

            int c;
            // Bytes are copied one at a time, but both ends are wrapped in 8192-byte buffers, so
            // most reads and writes touch only memory.
            while ((c = is.read()) != -1) {
                os.write(c);
            }
            os.flush();

            // commitCacheEntry returns nothing and may abort if the rename fails, so success is
            // read back from whether the final file now exists.
            commitCacheEntry(context, cacheKey, attachment.getFilename(), getExpiresAt(attachment));
            success = isInCache(context, cacheKey);
        } catch (Exception e) {
            Log.e(TAG, "Error caching audio file with key " + cacheKey);
            Log.e(TAG, String.valueOf(e.getMessage()));
            abortCacheEntry(context, cacheKey);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing input stream: " + e);
                }
            }
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing output stream: " + e);
                }
            }
        }

        // n.b. if there was an error file will have been cleaned up already, but clean up just in case
        if(cacheEntryBeingEdited(context, cacheKey)) {
            abortCacheEntry(context, cacheKey);
        }

        // Trimming runs only after a file was actually added, since that is the only way this call
        // can grow the cache.
        if (success) {
            trimCache(context);
        }

        return success;
    }

    @Override
    public void clearCache(Context context) {
        // Everything in the folder is deleted, including temp files of downloads still in
        // progress. Then all rows and both maps are cleared.
        synchronized (CACHE_WRITE_LOCK) {
            File cacheDir = getCacheDir(context);
            if(cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
                String[] children = cacheDir.list();
                for(int i = 0; i < children.length; i++) {
                    new File(cacheDir, children[i]).delete();
                }
            }
            clearCachEntries(context);
            editCacheEntryMap.clear();
            queuedForCachingMap.clear();
        }
        // The notification is sent after the lock is released, once the files, rows and maps are
        // all empty.
        notifyAudioCacheChanged(context);
    }

    @Override
    public void removeFromCache(Context context, List<CacheEntry> cacheEntries) {
        // A null or empty list does nothing. For each entry, the row and map entries are removed
        // only when its final file exists.
        if(cacheEntries != null && cacheEntries.size() > 0) {
            boolean didClearSomething = false;
            synchronized (CACHE_WRITE_LOCK) {
                for(CacheEntry entry : cacheEntries) {
                    if(isInCache(context, entry.getCacheKey())) {
                        File cacheFile = getCacheFile(context, entry.getCacheKey());
                        if(cacheFile.exists()) {
                            cacheFile.delete();
                            deleteCacheEntry(context, entry.getCacheKey());
                            editCacheEntryMap.remove(entry.getCacheKey());
                            queuedForCachingMap.remove(entry.getCacheKey());
                            didClearSomething = true;
                        }
                    }
                }
            }
            if(didClearSomething) {
                notifyAudioCacheChanged(context);
            }
        }
    }

    @Override
    public void queueForCaching(Context context, Attachment attachment) {
        synchronized (CACHE_WRITE_LOCK) {
            // A key that is already queued is ignored and triggers no notification.
            if(!queuedForCachingMap.containsKey(attachment.generateCacheKey())) {
                queuedForCachingMap.put(attachment.generateCacheKey(), attachment);
                notifyAudioCacheChanged(context);
            }
        }
    }

    public void trimCache(Context context) {
        File cacheRootDir = getCacheDir(context);
        synchronized (CACHE_TRIM_LOCK) {
            // The starting size excludes ".temp" files and is reduced as files are deleted below,
            // rather than re-measuring the folder.
            long cacheSize = cacheSize(cacheRootDir);
            boolean didClearSomething = false;
            // clear out db entries that don't have corresponding files
            for(CacheEntry entry : getCacheEntries(context)) {
                if(!isInCache(context, entry.getCacheKey())) {
                    deleteCacheEntry(context, entry.getCacheKey());
                    didClearSomething = true;
                }
            }
            // clear out db entries that would have expired
            for(CacheEntry entry : getCacheEntries(context)) {
                // if expired, remove
                if(new Date(entry.getExpiresAt()).before(new Date())) {
                    File cacheFile = getCacheFile(context, entry.getCacheKey());
                    if (cacheFile.exists()) {
                        cacheSize -= cacheFile.length();
                        cacheFile.delete();
                    }
                    deleteCacheEntry(context, entry.getCacheKey());
                    didClearSomething = true;
                }
            }
            // remove oldest files until cacheSize is <= 500 MB
            if (cacheSize > 524288000L) {
                File[] cacheFiles = getCacheFilesSorted(cacheRootDir);
                for (File file : cacheFiles) {
                    if (!(cacheSize > 524288000L)) {
                        break;
                    }
                    cacheSize -= file.length();
                    // This pass deletes only files, not rows; the leftover rows are removed by the
                    // first pass of a later trim.
                    file.delete();
                    didClearSomething = true;
                }
            }
            if(didClearSomething) {
                notifyAudioCacheChanged(context);
            }
        }
    }

    /**
     * Setting the modified time to now moves the file to the back of trimCache's oldest-first
     * order. Any failure is ignored.
     */
    private void touchCacheEntry(Context context, String cacheKey) {
        synchronized (CACHE_WRITE_LOCK) {
            try {
                File cachedFile = getCacheFile(context, cacheKey);
                if (cachedFile.exists()) {
                    cachedFile.setLastModified(System.currentTimeMillis());
                    notifyAudioCacheChanged(context);
                }
            } catch (Exception e) {
                // n.b. don't worry if file can't be set, it won't be the end of the world
            }
        }
    }

    /**
     * Reverses editCacheEntry and any saved row: it deletes the temp file, the row and both map
     * entries. It is called from inside commitCacheEntry while the lock is held, which works
     * because Java monitors are re-entrant.
     */
    private void abortCacheEntry(Context context, String cacheKey) {
        synchronized (CACHE_WRITE_LOCK) {
            File tempFile = new File(getCacheDir(context), getCacheTempFilename(cacheKey));
            tempFile.delete();
            deleteCacheEntry(context, cacheKey);
            editCacheEntryMap.remove(cacheKey);
            queuedForCachingMap.remove(cacheKey);
            notifyAudioCacheChanged(context);
        }
    }

    /**
     * A failed rename aborts the entry, which removes the temp file, so the key stops reading as
     * being cached.
     */
    private void commitCacheEntry(Context context, String cacheKey, String originalFilename, String shouldExpireAt) {
        synchronized (CACHE_WRITE_LOCK) {
            File cacheFile = new File(getCacheDir(context), getCacheFilename(cacheKey));
            File tempFile = new File(getCacheDir(context), getCacheTempFilename(cacheKey));
            if (!tempFile.renameTo(cacheFile)) {
                abortCacheEntry(context, cacheKey);
                return;
            }
            //noinspection ResultOfMethodCallIgnored
            tempFile.delete();
            // The expiry string is converted to a timestamp and saved before the edit mark is
            // removed, so the row exists by the time isCaching turns false.
            saveCacheEntry(context, cacheKey, originalFilename, ApiDateUtils.getFilesExpireAtTimestamp(shouldExpireAt));
            editCacheEntryMap.remove(cacheKey);
            queuedForCachingMap.remove(cacheKey);
            notifyAudioCacheChanged(context);
        }
    }

    private void editCacheEntry(Context context, Attachment attachment, String cacheKey) {
        synchronized (CACHE_WRITE_LOCK) {
            File cacheTempFile = new File(getCacheDir(context), getCacheTempFilename(cacheKey));
            try {
                // createNewFile returns false when the file already exists, but the key is still
                // marked as edited in that case. Only an IOException leaves it unmarked.
                cacheTempFile.createNewFile();
                editCacheEntryMap.put(cacheKey, attachment);
                queuedForCachingMap.remove(cacheKey);
                notifyAudioCacheChanged(context);
            } catch (IOException e) {
                // n.b. temp file could not be created, entry is not marked as being edited
            }
        }
    }

    /* END: Synchronized methods */


    private void notifyAudioCacheChanged(Context context) {
        // With a null observer, every observer registered on the cache URI is notified.
        context.getContentResolver().notifyChange(AudioAttachmentCache.AUDIO_ATTACHMENT_CACHE_CONTENT_URI, null /* observer = null, notify all */);
    }


    /**
     * Sums file lengths recursively, skipping ".temp" names at every level. Returns 0 for a null,
     * missing or non-folder path.
     */
    private long cacheSize(File file) {
        long size = 0;
        if (file != null && file.exists() && file.isDirectory()) {
            // leave out "*.temp" file names, since they are in progress downloads
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File directory, String fileName) {
                    return !fileName.endsWith(".temp");
                }
            });
            for (int i = 0; i < files.length; i++) {
                size += (files[i].isDirectory()) ? cacheSize(files[i]) : files[i].length();
            }
        }
        return size;
    }


    /**
     * Convenience helper method to open database for writing or reading.
     */
    protected SQLiteDatabase openDatabase(Context context, boolean writeable) {
        // All database access goes through the one shared helper instance. Each helper method
        // below opens the database for one operation and closes it straight after.
        SQLiteOpenHelper dbHelper = getDatabaseHelper(context);
        return writeable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
    }

    /**
     * Convenience helper method to close database.
     */
    protected void closeDatabase(Context context) {
        SQLiteOpenHelper dbHelper = getDatabaseHelper(context);
        dbHelper.close();
    }


    private SQLiteOpenHelper getDatabaseHelper(Context context) {
        return PlanningCenterOnlineSQLiteHelper.getInstance(context);
    }


    private boolean cacheEntryBeingEdited(Context context, String cacheKey) {
        File cacheTempFile = new File(getCacheDir(context), getCacheTempFilename(cacheKey));
        // Both halves are required: a stray temp file from an earlier run, or a map entry without
        // its file, does not count as caching.
        return cacheTempFile.exists() && editCacheEntryMap.containsKey(cacheKey);
    }


    @Override
    public List<CacheEntry> getCacheEntries(Context context) {
        List<CacheEntry> cacheEntries = new ArrayList<>();

        SQLiteDatabase db = openDatabase(context, false);
        // Rows are ordered case-insensitively by display filename, not by key or expiry.
        Cursor cursor = db.query(CacheTable.TABLE, CacheTable.columns, null, null, null, null, "LOWER(" + CacheTable.Columns.ENTRY_NAME + ") ASC");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                CacheEntry cacheEntry = cursorToCacheEntry(cursor);
                cacheEntries.add(cacheEntry);
                cursor.moveToNext();
            }
        }
        cursor.close();

        closeDatabase(context);

        return cacheEntries;
    }

    private int clearCachEntries(Context context) {
        SQLiteDatabase db = openDatabase(context, true);
        db.delete(CacheTable.TABLE, null, null);
        closeDatabase(context);
        return 0;
    }

    private void saveCacheEntry(Context context, String cacheKey, String entryName, long expiresAt) {
        SQLiteDatabase db = openDatabase(context, true);
        //noinspection UnnecessaryLocalVariable
        String whereClause = CacheTable.Columns.CACHE_KEY + "=?";
        String[] whereArgs = {cacheKey};
        ContentValues values = createContentValues(cacheKey, entryName, expiresAt);
        // Update-then-insert acts as an upsert on cache_key, since the table puts no unique
        // constraint on that column.
        int numUpdated = db.update(CacheTable.TABLE, values, whereClause, whereArgs);
        if(numUpdated == 0) {
            db.insert(CacheTable.TABLE, null, values);
        }
        closeDatabase(context);
    }

    private int deleteCacheEntry(Context context, String cacheKey) {
        SQLiteDatabase db = openDatabase(context, true);
        //noinspection UnnecessaryLocalVariable
        String whereClause = CacheTable.Columns.CACHE_KEY + "=?";
        String[] whereArgs = {cacheKey};
        int numDeleted = db.delete(CacheTable.TABLE, whereClause, whereArgs);
        closeDatabase(context);
        return numDeleted;
    }

    private CacheEntry cursorToCacheEntry(Cursor cursor) {
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.setCacheKey(cursor.getString(cursor.getColumnIndexOrThrow(CacheTable.Columns.CACHE_KEY)));
        cacheEntry.setEntryName(cursor.getString(cursor.getColumnIndexOrThrow(CacheTable.Columns.ENTRY_NAME)));
        cacheEntry.setExpiresAt(cursor.getLong(cursor.getColumnIndexOrThrow(CacheTable.Columns.EXPIRES_AT)));

        return cacheEntry;
    }


    private ContentValues createContentValues(String cacheKey, String entryName, long expiresAt) {
        ContentValues values = new ContentValues();
        values.put(CacheTable.Columns.CACHE_KEY, cacheKey);
        values.put(CacheTable.Columns.ENTRY_NAME, entryName);
        values.put(CacheTable.Columns.EXPIRES_AT, expiresAt);
        return values;
    }

    private static class Pair implements Comparable {
        public File file;
        public long lastModified;
        public Pair(File f) {
            file = f;
            lastModified = f.lastModified();
        }
        @Override
        public int compareTo(Object another) {
            long thisVal = this.lastModified;
            long anotherVal = ((Pair) another).lastModified;
            // Comparing explicitly, rather than subtracting the two longs and casting, keeps
            // far-apart times from overflowing an int result. The order is ascending, so the
            // oldest file sorts first.
            return thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1);
        }
    }


    @Override
    public Uri getCacheEntryResource(Context context, String cacheKey, boolean touch) {
        // optionally mark the entry as recently used
        if (touch) {
            touchCacheEntry(context, cacheKey);
        }
        // Returns a file Uri even when no such file exists; use isInCache to tell whether it
        // points at a real file.
        return Uri.fromFile(getCacheFile(context, cacheKey));
    }


    @Override
    public boolean isCaching(Context context, String cacheKey) {
        return cacheEntryBeingEdited(context, cacheKey);
    }


    @Override
    public boolean isInCache(Context context, String cacheKey) {
        return getCacheFile(context, cacheKey).exists();
    }


    @Override
    public boolean isQueuedForCaching(Context context, String cacheKey) {
        return queuedForCachingMap.containsKey(cacheKey);
    }


    @Override
    public long sizeInCache(Context context, String cacheKey) {
        File cacheFile = getCacheFile(context, cacheKey);
        // Returns 0 for a key with no final file, including one whose download is still in
        // progress.
        return cacheFile.exists() ? cacheFile.length() : 0;
    }


    @Override
    public long totalCacheSize(Context context) {
        // Measured under the write lock, so the total is not taken while a commit, removal or
        // clear is changing files.
        synchronized (CACHE_WRITE_LOCK) {
            return cacheSize(getCacheDir(context));
        }
    }


    private static class CacheTable {

        public static final String TABLE = "audio_attachment_cache_entries";

        public static class Columns implements BaseColumns {

            public static final String CACHE_KEY = "cache_key";
            /**
             * The Java name ENTRY_NAME maps to a column actually called "filename".
             */
            public static final String ENTRY_NAME = "filename";
            public static final String EXPIRES_AT = "expires_at";

        }

        public static String[] columns = {
                Columns._ID,
                Columns.CACHE_KEY,
                Columns.ENTRY_NAME,
                Columns.EXPIRES_AT
        };

        public static void onCreate(SQLiteDatabase db) {
            String creationSQL = "CREATE TABLE IF NOT EXISTS " + TABLE + "( "
                    + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Columns.CACHE_KEY + " TEXT, "
                    + Columns.ENTRY_NAME + " TEXT, "
                    + Columns.EXPIRES_AT + " INTEGER);";

            db.execSQL(creationSQL);
            // The index on cache_key serves the "cache_key=?" lookups in saveCacheEntry and
            // deleteCacheEntry.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + TABLE + "_idx1 ON " + TABLE + "(" + Columns.CACHE_KEY + ")");
        }

        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // For a database older than version 80, this ensures the table exists, renames it,
            // recreates it with the current schema and copies the rows back. For example,
            // upgrading from 79 runs this and upgrading from 80 does nothing.
            if (oldVersion < 80) {
                String createNewVersionOfTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE + "( "
                        + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Columns.CACHE_KEY + " TEXT, "
                        + Columns.ENTRY_NAME + " TEXT, "
                        + Columns.EXPIRES_AT + " INTEGER);";
                db.execSQL(createNewVersionOfTableSql);
                db.execSQL("ALTER TABLE " + TABLE + " RENAME TO temp;");
                onCreate(db);
                // SELECT * copies by position, so it needs the old and new tables to have the same
                // columns in the same order.
                db.execSQL("INSERT into " + TABLE + " SELECT * FROM temp;");
                db.execSQL("DROP TABLE temp;");
            }
        }

    }
}
