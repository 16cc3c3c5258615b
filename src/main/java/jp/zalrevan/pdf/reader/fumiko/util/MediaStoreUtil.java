/*
 * Queries the media store for PDF entries on external storage and returns a cursor of file path,
 * modification time and size.
 */
package jp.zalrevan.pdf.reader.fumiko.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files;

/**
 * MediaStoreユーティリティクラス.
 *
 */
public class MediaStoreUtil {
	
	/**
	 * 外部ストレージのPDFファイルを検索、カーソルを返す.
	 */
	public static Cursor queryExternalPdf(Context ctx) {
		Uri uri = Files.getContentUri("external");

		String[] projection = { Files.FileColumns.DATA,
				Files.FileColumns.DATE_MODIFIED, Files.FileColumns.SIZE };
		// The MIME type is bound as a ? argument; a null sort order leaves row order to the
		// provider.
		String selection = Files.FileColumns.MIME_TYPE + "=?";
		String[] selectionArgs = { "application/pdf" };

		return ctx.getContentResolver().query(uri, projection, selection,
				selectionArgs, null);
	}

}
