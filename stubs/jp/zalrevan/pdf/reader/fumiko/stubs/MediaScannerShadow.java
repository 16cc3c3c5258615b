/*
 * Stand-in for Android's media scanner: a Robolectric shadow of MediaScannerConnection.scanFile
 * that registers each path in the media store stand-in (MediaStoreProvider), with its mime type,
 * size and modified time read from the file, and calls the listener with the path and the row's
 * content URI, as the device's scanner does.
 */
package jp.zalrevan.pdf.reader.fumiko.stubs;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            ContentValues values = new ContentValues();
            values.put(Files.FileColumns.DATA, paths[i]);
            values.put(Files.FileColumns.MIME_TYPE, mimeTypes == null ? null : mimeTypes[i]);
            values.put(Files.FileColumns.SIZE, file.length());
            values.put(Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
            Uri uri = context.getContentResolver().insert(Files.getContentUri("external"), values);
            if (callback != null) {
                callback.onScanCompleted(paths[i], uri);
            }
        }
    }
}
