/*
 * Stand-in for Android's media store (the "media" content provider), which Robolectric lacks.
 * It keeps the files that the media scanner stand-in (MediaScannerShadow) was given, one row a
 * path, and answers queries on external/file with the asked columns.
 */
package jp.zalrevan.pdf.reader.fumiko.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Files;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] ALL_COLUMNS = { Files.FileColumns._ID, Files.FileColumns.DATA,
            Files.FileColumns.MIME_TYPE, Files.FileColumns.SIZE, Files.FileColumns.DATE_MODIFIED };

    /** Rows by path, in the order their files were first scanned. */
    private final Map<String, ContentValues> mRows = new LinkedHashMap<String, ContentValues>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private static boolean isFileTable(Uri uri) {
        return uri.getPathSegments().size() >= 2 && "file".equals(uri.getPathSegments().get(1));
    }

    /**
     * Answers a selection of the form "column=?" with its one argument, or no selection.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (!isFileTable(uri)) {
            return null;
        }
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        String column = selection == null ? null : selection.substring(0, selection.indexOf('=')).trim();
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : mRows.values()) {
            if (column != null && !selectionArgs[0].equals(row.getAsString(column))) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Registers a file, or replaces the row of a path scanned before under the same id.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!isFileTable(uri)) {
            return null;
        }
        String path = values.getAsString(Files.FileColumns.DATA);
        ContentValues old = mRows.get(path);
        long id = old != null ? old.getAsLong(Files.FileColumns._ID) : mNextId++;
        ContentValues row = new ContentValues(values);
        row.put(Files.FileColumns._ID, id);
        mRows.put(path, row);
        return ContentUris.withAppendedId(Files.getContentUri("external"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
