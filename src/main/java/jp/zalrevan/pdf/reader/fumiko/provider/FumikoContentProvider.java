/*
 * Exposes three SQLite tables (file, matter and save_page) through a content provider. Each
 * table's path is matched to a list code, and its path plus a numeric id to an item code. onCreate
 * builds the database helper and the UriMatcher, which every other method depends on. query,
 * update and delete turn the code into a table name and, for item codes, add an _id condition
 * taken from the second path segment; insert accepts only list URIs. insert notifies the new row's
 * URI, update and delete notify the request URI, and query registers its cursor on the request
 * URI.
 */
package jp.zalrevan.pdf.reader.fumiko.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import jp.zalrevan.pdf.reader.fumiko.provider.FumikoDB.MatterColumns;
import jp.zalrevan.pdf.reader.fumiko.provider.FumikoDB.PdfColumns;
import jp.zalrevan.pdf.reader.fumiko.provider.FumikoDB.SavePageColumns;

/**
 * Contentプロバイダ 
 */
public class FumikoContentProvider extends ContentProvider {

    /** AuthorityのURI */
    public static String AUTHORITY = "jp.zalrevan.pdf.reader.fumiko.provider";
    /** PDFファイルリストのuri一致識別子 */
    private static final int PDFS = 1;
    /** PDFファイルのuri一致識別子 */
    private static final int PDF_ID = 2;
    /** 個人メモリストのuri一致識別子 */
    private static final int MATTERS = 3;
    /** 個人メモのuri一致識別子 */
    private static final int MATTER_ID = 4;
    /** ページ別保存情報リストのuri一致識別子 */
    private static final int SAVE_PAGES = 5;
    /** ページ別保存情報のuri一致識別子 */
    private static final int SAVE_PAGE_ID = 6;

    /** UriMatcher */
    private UriMatcher mUriMatcher;
    /** OpenHelper */
    private FumikoDBOpenHelper mOpenHelper;

    /**
     * createUriMatcher
     */
    private void createUriMatcher() {
        // With NO_MATCH, any URI not registered below makes match return -1, which each method
        // turns into IllegalArgumentException.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, PdfColumns.DEFINED_NAME, PDFS);
        // The # wildcard matches only a numeric segment, so file/5 yields PDF_ID while file/abc
        // matches nothing.
        mUriMatcher.addURI(AUTHORITY, PdfColumns.DEFINED_NAME + "/#", PDF_ID);
        mUriMatcher.addURI(AUTHORITY, MatterColumns.DEFINED_NAME, MATTERS);
        mUriMatcher.addURI(AUTHORITY, MatterColumns.DEFINED_NAME + "/#", MATTER_ID);
        mUriMatcher.addURI(AUTHORITY,  SavePageColumns.DEFINED_NAME, SAVE_PAGES);
        mUriMatcher.addURI(AUTHORITY,  SavePageColumns.DEFINED_NAME + "/#", SAVE_PAGE_ID);
    }

    /**
     * Only the helper is built here; each of query, insert, update and delete asks it for a
     * database on every call.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new FumikoDBOpenHelper(getContext());
        createUriMatcher();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The initial value is never returned, because an unmatched URI throws.
        String mimeType = "";
        switch (mUriMatcher.match(uri)) {
        case PDFS:
            mimeType = PdfColumns.CONTENT_TYPE;
            break;
        case PDF_ID:
            mimeType = PdfColumns.CONTENT_ITEM_TYPE;
            break;
        case MATTERS:
            mimeType = MatterColumns.CONTENT_TYPE;
            break;
        case MATTER_ID:
            mimeType = MatterColumns.CONTENT_ITEM_TYPE;
            break;
        case SAVE_PAGES:
            mimeType = SavePageColumns.CONTENT_TYPE;
            break;
        case SAVE_PAGE_ID:
            mimeType = SavePageColumns.CONTENT_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mimeType;
    }
    
    /**
     * SQLiteQueryBuilder lets the id restriction from an item URI combine with the caller's
     * selection; projection, selection, arguments and sort order pass through, with no grouping or
     * having.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String tableName = "";

        switch (mUriMatcher.match(uri)) {
        case PDF_ID:
            // Item codes fall through to their list case after adding the id condition; for file/7
            // the path segments are [file, 7], so the WHERE gains _id=7 and the PDFS case sets the
            // table.
            qb.appendWhere(PdfColumns._ID + "=" + uri.getPathSegments().get(1));
            // 下にcase処理loosefall
        case PDFS:
            tableName = PdfColumns.TABLE_NAME;
            break;
        case MATTER_ID:
            qb.appendWhere(MatterColumns._ID + "=" + uri.getPathSegments().get(1));
            // 下にcase処理loosefall
        case MATTERS:
            tableName =  MatterColumns.TABLE_NAME;
            break;
        case SAVE_PAGE_ID:
            qb.appendWhere(SavePageColumns._ID + "=" + uri.getPathSegments().get(1));
            // 下にcase処理loosefall
        case SAVE_PAGES:
            tableName =  SavePageColumns.TABLE_NAME;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        qb.setTables(tableName);

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor is registered on the request URI so change notifications for that URI sent
        // through the content resolver reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * An item URI such as file/3 is rejected, because the row id is assigned by the database.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri rowUri;
        String table;
        Uri baseUri;

        // uriはPDFS又はMATTERS若しくはSAVE_PAGES限定の為、elseも同時にチェックさせない
        if (mUriMatcher.match(uri) == PDFS) {
            table = PdfColumns.TABLE_NAME;
            baseUri = PdfColumns.CONTENT_URI;
        } else if (mUriMatcher.match(uri) == MATTERS) {
            table = MatterColumns.TABLE_NAME;
            baseUri = MatterColumns.CONTENT_URI;
        } else if (mUriMatcher.match(uri) == SAVE_PAGES) {
            table = SavePageColumns.TABLE_NAME;
            baseUri = SavePageColumns.CONTENT_URI;
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        // A null argument becomes an empty ContentValues; otherwise a copy is inserted.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(table,  null, values);
        // SQLiteDatabase.insert returns -1 on error, and any non-positive id leads to the
        // SQLException below.
        if (rowId > 0) {
            // Example: row id 12 in the matter table gives the matter content URI with /12
            // appended, which is both notified and returned.
            rowUri = ContentUris.withAppendedId(baseUri, rowId);
            getContext().getContentResolver().notifyChange(rowUri,  null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }
    
    /**
     * For list URIs the caller's where passes through unchanged, so a null where updates every row
     * of the table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String table = "";
        String finalWhere = "";
        switch (mUriMatcher.match(uri)) {
        case PDFS:
            table = PdfColumns.TABLE_NAME;
            finalWhere = where;
            break;
        case PDF_ID:
            table = PdfColumns.TABLE_NAME;
            // The id is combined with the caller's where: file/4 with where total_pages>0 gives
            // _id=4 AND (total_pages>0), and the parentheses keep an OR inside where from escaping
            // the id condition.
            finalWhere = FumikoDB.PdfColumns._ID + "=" + uri.getPathSegments().get(1)
                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            break;
        case MATTERS:
            table = MatterColumns.TABLE_NAME;
            finalWhere = where;
            break;
        case MATTER_ID:
            table = MatterColumns.TABLE_NAME;
            finalWhere = FumikoDB.MatterColumns._ID + "=" + uri.getPathSegments().get(1)
                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            break;
        case SAVE_PAGES:
            table = SavePageColumns.TABLE_NAME;
            finalWhere = where;
            break;
        case SAVE_PAGE_ID:
            table = SavePageColumns.TABLE_NAME;
            finalWhere = FumikoDB.SavePageColumns._ID + "=" + uri.getPathSegments().get(1)
                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // whereArgs bind only to ? placeholders in the caller's where; the id is written into the
        // text and needs no argument.
        count = db.update(table,  values, finalWhere, whereArgs);
        // The notification is sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri,  null);
        return count;
    }
    
    /**
     * Resolves the table and where the same way update does; a list URI with a null where deletes
     * every row of that table.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String finalWhere = "";
        String table = "";
        switch (mUriMatcher.match(uri)) {
        case PDFS:
            table = PdfColumns.TABLE_NAME;
            finalWhere = where;
            break;
        case PDF_ID:
            table = PdfColumns.TABLE_NAME;
            finalWhere = FumikoDB.PdfColumns._ID + "=" + uri.getPathSegments().get(1)
                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            break;
        case MATTERS:
            table = MatterColumns.TABLE_NAME;
            finalWhere = where;
            break;
        case MATTER_ID:
            table = MatterColumns.TABLE_NAME;
            finalWhere = FumikoDB.MatterColumns._ID + "=" + uri.getPathSegments().get(1)
                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            break;
        case SAVE_PAGES:
            table = SavePageColumns.TABLE_NAME;
            finalWhere = where;
            break;
        case SAVE_PAGE_ID:
            table = SavePageColumns.TABLE_NAME;
            finalWhere = FumikoDB.SavePageColumns._ID + "=" + uri.getPathSegments().get(1)
                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // count is the number of rows removed.
        count = db.delete(table,  finalWhere,  whereArgs);
        getContext().getContentResolver().notifyChange(uri,  null);
        return count;
    }
}
