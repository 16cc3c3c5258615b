/*
 * Maps the PdfFile, Matter and SavePage holders to and from rows and runs every read and write
 * through the Context's ContentResolver against the FumikoDB content URIs. Writes go through the
 * private getContentValues overloads, which copy only the fields that are set. Reads run a query,
 * turn the current cursor row into a holder with the private Cursor readers, and close the cursor
 * in a finally block. All members are static and hold no state between calls, so each public
 * method stands alone and needs only a Context.
 */
package jp.zalrevan.pdf.reader.fumiko.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * DBAccessor.
 *
 */
public class FumikoDBAccessor {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private FumikoDBAccessor() { }

    //----- private method -----
    /**
     * ContentValuesを取得する。
     * @param pdf 書き込み対象のPdfFile
     * @return 名前と値のセット
     */
    private static ContentValues getContentValues(final PdfFile pdf) {
        // Only non-null fields become entries, so a null field is left out rather than written as
        // NULL. On insert the column then takes its table default (CACHED_FLG and TOTAL_PAGES
        // become 0), and on update it keeps its stored value. A null pdf gives an empty set.
        ContentValues values = new ContentValues();
        if (pdf != null) {
            // A null id on insert lets the AUTOINCREMENT primary key assign the next id.
            if (pdf.id != null) {
                values.put(FumikoDB.PdfColumns._ID, pdf.id);
            }
            if (pdf.filePath != null) {
                values.put(FumikoDB.PdfColumns.FILE_PATH, pdf.filePath);
            }
            if (pdf.modifiedTime != null) {
                values.put(FumikoDB.PdfColumns.MODIFIED_TIME, pdf.modifiedTime);
            }
            if (pdf.cachedFlg != null) {
                values.put(FumikoDB.PdfColumns.CACHED_FLG, pdf.cachedFlg);
            }
            if (pdf.totalPages != null) {
                values.put(FumikoDB.PdfColumns.TOTAL_PAGES, pdf.totalPages);
            }
        }
        return values;
    }

    /**
     * ContentValuesを取得する。
     * @param matter 書き込み対象のMatter
     * @return 名前と値のセット
     */
    private static ContentValues getContentValues(final Matter matter) {
        // Same null-skipping rule as the PdfFile overload; PDF_ID, PAGE and BODY_TEXT have no
        // declared default, so leaving them null on insert stores NULL, while OLD_FLG falls back
        // to 0.
        ContentValues values = new ContentValues();
        if (matter != null) {
            if (matter.id != null) {
                values.put(FumikoDB.MatterColumns._ID, matter.id);
            }
            if (matter.pdfId != null) {
                values.put(FumikoDB.MatterColumns.PDF_ID, matter.pdfId);
            }
            if (matter.page != null) {
                values.put(FumikoDB.MatterColumns.PAGE, matter.page);
            }
            if (matter.bodyText != null) {
                values.put(FumikoDB.MatterColumns.BODY_TEXT, matter.bodyText);
            }
            if (matter.oldFlg != null) {
                values.put(FumikoDB.MatterColumns.OLD_FLG, matter.oldFlg);
            }
        }
        return values;
    }

    /**
     * ContentValuesを取得する。
     * @param savePage 書き込み対象のSavePage
     * @return 名前と値のセット
     */
    private static ContentValues getContentValues(final SavePage savePage) {
        // Same null-skipping rule; SAVE_PAGE has no declared default, so a null savePage on insert
        // stores NULL.
        ContentValues values = new ContentValues();
        if (savePage != null) {
            if (savePage.id != null) {
                values.put(FumikoDB.SavePageColumns._ID, savePage.id);
            }
            if (savePage.pdfId != null) {
                values.put(FumikoDB.SavePageColumns.PDF_ID, savePage.pdfId);
            }
            if (savePage.savePage != null) {
                values.put(FumikoDB.SavePageColumns.SAVE_PAGE,
                           savePage.savePage);
            }
        }
        return values;
    }

    /**
     * Cursorからの値を取得する。
     * @param cur カーソル
     * @return 取得したPdfFile
     */
    private static PdfFile getPdfFile(final Cursor cur) {
        // Reads the cursor's current row, which the caller must already have positioned. Each
        // getColumnIndex lookup needs that column in the cursor, which the callers here provide by
        // passing a null projection (all columns).
        PdfFile pdf = new PdfFile();
        pdf.id = cur.getLong(cur.getColumnIndex(FumikoDB.PdfColumns._ID));
        pdf.filePath = cur.getString(
                cur.getColumnIndex(FumikoDB.PdfColumns.FILE_PATH));
        pdf.modifiedTime =
                cur.getLong(cur.getColumnIndex(FumikoDB.PdfColumns.MODIFIED_TIME));
        // Only a stored FLG_ON (1) reads as true; 0 or any other number gives false.
        pdf.cachedFlg = cur.getInt(
                cur.getColumnIndex(FumikoDB.PdfColumns.CACHED_FLG)) == FumikoDB.FLG_ON;
        pdf.totalPages =
                cur.getInt(cur.getColumnIndex(FumikoDB.PdfColumns.TOTAL_PAGES));
        return pdf;
    }

    /**
     * Cursorからの値を取得する。
     * @param cur カーソル
     * @return 取得したMatter
     */
    private static Matter getMatter(final Cursor cur) {
        // Reads the current row the same way as getPdfFile(Cursor); the cursor must carry all five
        // Matter columns.
        Matter matter = new Matter();
        matter.id = cur.getLong(cur.getColumnIndex(FumikoDB.MatterColumns._ID));
        matter.pdfId =
                cur.getLong(cur.getColumnIndex(FumikoDB.MatterColumns.PDF_ID));
        matter.page =
                cur.getInt(cur.getColumnIndex(FumikoDB.MatterColumns.PAGE));
        matter.bodyText = cur.getString(
                cur.getColumnIndex(FumikoDB.MatterColumns.BODY_TEXT));
        // Only a stored FLG_ON (1) reads as true, as with cachedFlg.
        matter.oldFlg = cur.getInt(
                cur.getColumnIndex(FumikoDB.MatterColumns.OLD_FLG)) == FumikoDB.FLG_ON;
        return matter;
    }

    /**
     * Cursorからの値を取得する。
     * @param cur カーソル
     * @return 取得したSavePage
     */
    private static SavePage getSavePage(final Cursor cur) {
        // Reads the current row; the cursor must carry the _ID, PDF_ID and SAVE_PAGE columns.
        SavePage savePage = new SavePage();
        savePage.id = cur.getLong(cur.getColumnIndex(FumikoDB.SavePageColumns._ID));
        savePage.pdfId =
                cur.getLong(cur.getColumnIndex(FumikoDB.SavePageColumns.PDF_ID));
        savePage.savePage = cur.getInt(
                cur.getColumnIndex(FumikoDB.SavePageColumns.SAVE_PAGE));
        return savePage;
    }

    //----- public method -----
    /**
     * PDFファイル情報のリストを取得する。
     * @param ctx コンテキスト
     * @return PDFファイル情報のリスト
     */
    public static ArrayList<PdfFile> listPdfFile(final Context ctx) {

        // Stays empty when the query returns null or no rows, because moveToFirst is false on an
        // empty cursor.
        ArrayList<PdfFile> list = new ArrayList<PdfFile>();
        Cursor cur = null;
        try {
            cur = ctx.getContentResolver().query(
                    FumikoDB.PdfColumns.CONTENT_URI, null, null, null, null);
            if (cur != null && cur.moveToFirst()) {

                // do/while reads the row moveToFirst already positioned before advancing, so the
                // first row is not skipped.
                do {
                    PdfFile pdf = getPdfFile(cur);
                    list.add(pdf);

                } while (cur.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cur != null) {
                cur.close();
            }
        }

        return list;
    }

    /**
     * PDFファイル情報を取得する。
     * @param ctx コンテキスト
     * @param filePath PDFファイル情報内にあるファイルパス
     * @return 取得したPDFファイル情報
     */
    public static PdfFile getPdfFile(
            final Context ctx, final String filePath) {
        PdfFile pdf = null;
        // FILE_PATH is declared UNIQUE, so at most one row matches; the method returns null when
        // none does.
        String where = FumikoDB.PdfColumns.FILE_PATH + "=?";
        String[] whereArgs = new String[] { filePath };
        Cursor cur = null;
        try {
            cur = ctx.getContentResolver().query(
                    FumikoDB.PdfColumns.CONTENT_URI, null, where, whereArgs, null);
            if (cur != null && cur.moveToFirst()) {
                pdf = getPdfFile(cur);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return pdf;
    }

    /**
     * Matterを取得する。
     * @param ctx コンテキスト
     * @param pdfId PdfFileのID
     * @param page ページ
     * @return 取得したMatter
     */
    public static Matter getMatter(
            final Context ctx, final long pdfId, final int page) {
        Matter matter = null;

        // PDF_ID and PAGE are UNIQUE together, so at most one row matches; for example pdfId 7 and
        // page 3 bind as the strings "7" and "3".
        String where = FumikoDB.MatterColumns.PDF_ID + "=? AND "
                + FumikoDB.MatterColumns.PAGE + "=?";
        String[] whereArgs = new String[] {
                String.valueOf(pdfId),
                String.valueOf(page)
        };
        Cursor cur = null;
        try {
            cur = ctx.getContentResolver().query(
                    FumikoDB.MatterColumns.CONTENT_URI, null, where, whereArgs, null);
            if (cur != null && cur.moveToFirst()) {
                matter = getMatter(cur);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return matter;
    }

    /**
     * SavePageを取得する。
     * @param ctx コンテキスト
     * @param pdfId PdfFileのID
     * @return 取得したSavePage
     */
    public static SavePage getSavePage(final Context ctx, final long pdfId) {
        SavePage savePage = null;

        // PDF_ID is UNIQUE in this table, so each PDF has at most one saved page; the method
        // returns null when none is stored.
        String where = FumikoDB.SavePageColumns.PDF_ID + "=?";
        String[] whereArgs = new String[] { String.valueOf(pdfId) };
        Cursor cur = null;
        try {
            cur = ctx.getContentResolver().query(FumikoDB.SavePageColumns.CONTENT_URI,
                                                 null, where, whereArgs, null);
            if (cur != null && cur.moveToFirst()) {
                savePage = getSavePage(cur);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return savePage;
    }


    /**
     * 新規PDFファイルを追加する。
     * @param ctx コンテキスト
     * @param pdf 追加PDFファイルの情報
     * @return コンテントURI
     */
    public static Uri insertPdfFile(
            final Context ctx, final PdfFile pdf) {
        // A null pdf yields empty values, so the insert carries no columns; the returned Uri is
        // whatever the resolver's insert gives back.
        ContentValues values = getContentValues(pdf);
        return ctx.getContentResolver().insert(FumikoDB.PdfColumns.CONTENT_URI, values);
    }

    /**
     * 新規Matterを追加する。
     * @param ctx コンテキスト
     * @param matter 追加Matterの情報
     * @return コンテントURI
     */
    public static Uri insertMatter(
            final Context ctx, final Matter matter) {
        ContentValues values = getContentValues(matter);
        return ctx.getContentResolver().insert(FumikoDB.MatterColumns.CONTENT_URI,
                                               values);
    }

    /**
     * 新規SavePageを追加する。
     * @param ctx コンテキスト
     * @param savePage 追加SavePageの情報
     * @return コンテントURI
     */
    public static Uri insertSavePage(
            final Context ctx, final SavePage savePage) {
        ContentValues values = getContentValues(savePage);
        return ctx.getContentResolver().insert(FumikoDB.SavePageColumns.CONTENT_URI,
                                               values);
    }

    /**
     * PDFファイル情報を更新する。
     * @param ctx コンテキスト
     * @param pdf 更新内容
     * @return レコード更新数
     */
    public static int updatePdfFile(
            final Context ctx, final PdfFile pdf) {
        // Stays 0, and no update is sent, when pdf or its filePath is null.
        int val = 0;
        if (pdf != null && pdf.filePath != null) {
            // Rows are matched by file path rather than id. For example, a PdfFile holding only
            // filePath and cachedFlg = true rewrites FILE_PATH with the same value, sets
            // CACHED_FLG, and leaves the other columns as they were.
            String where = FumikoDB.PdfColumns.FILE_PATH + "=?";
            String[] whereArgs = new String[] { pdf.filePath };
            ContentValues values = getContentValues(pdf);
            val = ctx.getContentResolver().update(
                    FumikoDB.PdfColumns.CONTENT_URI, values, where, whereArgs);
        }

        return val;
    }

    /**
     * SavePageを更新する。
     * @param ctx コンテキスト
     * @param savePage 更新に使用するSavePage
     * @return レコード更新数
     */
    public static int updateSavePage(
            final Context ctx, final SavePage savePage) {
        // Matches on the PDF id, so savePage must be non-null with pdfId set; at most one row can
        // match because PDF_ID is UNIQUE.
        String where = FumikoDB.SavePageColumns.PDF_ID + "=?";
        String[] whereArgs = new String[] { String.valueOf(savePage.pdfId) };
        ContentValues values = getContentValues(savePage);
        return ctx.getContentResolver().update(FumikoDB.SavePageColumns.CONTENT_URI,
                                               values, where, whereArgs);
    }

    /**
     * PDFファイル情報を削除する。
     * @param ctx コンテキスト
     * @param rowId 削除対象のID
     * @return レコード削除数
     */
    public static int deletePdfFile(
            final Context ctx, final long rowId) {
        // Removes the row whose primary key is rowId; text rows for that PDF are removed
        // separately by deleteMatter.
        return ctx.getContentResolver().delete(FumikoDB.PdfColumns.CONTENT_URI,
                                               FumikoDB.PdfColumns._ID + "=?",
                                               new String[] {
                                                       String.valueOf(rowId) });
    }

    /**
     * 指定PDFの文章を削除する。
     * @param ctx コンテキスト
     * @param pdfId 削除対象のPDFのID
     * @return レコード削除数
     */
    public static int deleteMatter(
            final Context ctx, final long pdfId) {
        // Deletes every page's text row stored under pdfId and returns how many were removed.
        return ctx.getContentResolver().delete(FumikoDB.MatterColumns.CONTENT_URI,
                                               FumikoDB.MatterColumns.PDF_ID + "=?",
                                               new String[] {
                                                       String.valueOf(pdfId)});
    }

    /**
     * キャッシュされている文章のページ番号を取得する。
     * @param ctx コンテキスト
     * @param pdfId MatterのPDF ID
     * @return キャッシュされている文章のページ番号
     */
    public static HashSet<Integer> takeCachedPages(
            final Context ctx, final long pdfId) {

        // Returned empty when no text is stored for pdfId.
        HashSet<Integer> cachedSet = new HashSet<Integer>();
        // Asks only for the PAGE column, so rows are lighter than a full read.
        String[] projection = new String[] { FumikoDB.MatterColumns.PAGE };
        String where = FumikoDB.MatterColumns.PDF_ID + "=?";
        String[] whereArgs = new String[] { String.valueOf(pdfId) };
        Cursor cur = null;
        try {
            cur = ctx.getContentResolver().query(
                    FumikoDB.MatterColumns.CONTENT_URI,
                    projection, where, whereArgs, null);
            if (cur != null && cur.moveToFirst()) {

                // The column index is looked up once, since every row has the same one-column
                // layout.
                int index = cur.getColumnIndex(FumikoDB.MatterColumns.PAGE);
                do {
                    int page = cur.getInt(index);
                    // The set also drops repeated page numbers, though the UNIQUE(pdf_id, page)
                    // constraint already keeps a page from appearing twice for one PDF.
                    cachedSet.add(page);

                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return cachedSet;
    }
}
