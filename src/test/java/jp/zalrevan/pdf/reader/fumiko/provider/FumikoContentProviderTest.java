/*
 * Exercises the app's content provider through the ContentResolver, as other components reach it.
 * The helper assertAnswers takes one row of a table through insert, item query, both MIME types,
 * update and delete, and it is run for each of the three tables. The other tests cover item URIs
 * combined with an extra selection, unknown paths and a repeated file path.
 */
package jp.zalrevan.pdf.reader.fumiko.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FumikoContentProviderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    /**
     * Returns the column's text from the first row of the query. The test fails if no row comes
     * back, and the finally block closes the cursor even when that assertion throws.
     */
    private String readOne(Uri uri, String column) {
        Cursor cur = mResolver.query(uri, null, null, null, null);
        try {
            assertTrue(cur.moveToFirst());
            return cur.getString(cur.getColumnIndex(column));
        } finally {
            cur.close();
        }
    }

    private void assertAnswers(Uri table, String column, Object first, Object second,
            String dirType, String itemType) {
        ContentValues values = new ContentValues();
        // Values go in as strings, so the page numbers 3 and 5 are stored and compared as "3" and
        // "5".
        values.put(column, first.toString());
        Uri item = mResolver.insert(table, values);
        // Cutting the returned URI at its last '/' must give back the table URI, so the new row's
        // URI is the table's URI with one segment appended.
        assertEquals(table, Uri.parse(item.toString().substring(0, item.toString().lastIndexOf('/'))));
        assertEquals(first.toString(), readOne(item, column));
        // The table URI must answer with the directory type and the row URI with the item type
        // that the caller passes in.
        assertEquals(dirType, mResolver.getType(table));
        assertEquals(itemType, mResolver.getType(item));

        values.put(column, second.toString());
        assertEquals(1, mResolver.update(item, values, null, null));
        // This reads through the table URI rather than the item. The delete check below finds no
        // rows left, so the only row the table held is the one just updated through its item URI.
        assertEquals(second.toString(), readOne(table, column));

        // Deleting by item URI removes exactly one row and leaves the table empty.
        assertEquals(1, mResolver.delete(item, null, null));
        Cursor cur = mResolver.query(table, null, null, null, null);
        assertEquals(0, cur.getCount());
        cur.close();
    }

    @Test
    public void answersEveryUriKindInTheExternalFilesDatabase() {
        assertAnswers(FumikoDB.PdfColumns.CONTENT_URI, "file_path", "/a.pdf", "/b.pdf",
                FumikoDB.PdfColumns.CONTENT_TYPE, FumikoDB.PdfColumns.CONTENT_ITEM_TYPE);
        assertAnswers(FumikoDB.MatterColumns.CONTENT_URI, "body_text", "one", "two",
                FumikoDB.MatterColumns.CONTENT_TYPE, FumikoDB.MatterColumns.CONTENT_ITEM_TYPE);
        assertAnswers(FumikoDB.SavePageColumns.CONTENT_URI, "save_page", 3, 5,
                FumikoDB.SavePageColumns.CONTENT_TYPE, FumikoDB.SavePageColumns.CONTENT_ITEM_TYPE);

        // Besides answering queries, the provider must keep its database as main.db in the app's
        // external files directory.
        assertTrue(new File(mContext.getExternalFilesDir(null), "main.db").isFile());
    }

    @Test
    public void itemUrisReachOnlyTheirRow() {
        PdfFile pdf = new PdfFile();
        pdf.filePath = "/a.pdf";
        // The id comes from the URI that the accessor's insert returns.
        long first = ContentUris.parseId(FumikoDBAccessor.insertPdfFile(mContext, pdf));
        pdf.filePath = "/b.pdf";
        FumikoDBAccessor.insertPdfFile(mContext, pdf);

        // The selection matches only the other row, yet the delete through the first row's URI
        // removes nothing, so an item URI limits any extra selection to its own row.
        assertEquals(0, mResolver.delete(ContentUris.withAppendedId(
                FumikoDB.PdfColumns.CONTENT_URI, first), "file_path=?", new String[] { "/b.pdf" }));
        assertEquals(1, mResolver.delete(ContentUris.withAppendedId(
                FumikoDB.PdfColumns.CONTENT_URI, first), null, null));
        // Only the second path is left after the first row's delete.
        assertEquals("/b.pdf", FumikoDBAccessor.listPdfFile(mContext).get(0).filePath);
        assertEquals(1, FumikoDBAccessor.listPdfFile(mContext).size());
    }

    @Test
    public void refusesUnknownUrisAndDuplicatePaths() {
        // A path that the provider doesn't match, under its own authority.
        Uri unknown = Uri.parse("content://" + FumikoContentProvider.AUTHORITY + "/unknown");
        try {
            // Query, insert and getType each reject it with IllegalArgumentException.
            mResolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            mResolver.insert(unknown, new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            mResolver.getType(unknown);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        PdfFile pdf = new PdfFile();
        pdf.filePath = "/a.pdf";
        FumikoDBAccessor.insertPdfFile(mContext, pdf);
        try {
            // A second row with the same file_path is refused with SQLException, and the first row
            // stays in place.
            FumikoDBAccessor.insertPdfFile(mContext, pdf);
            fail();
        } catch (android.database.SQLException expected) {
        }
        assertFalse(FumikoDBAccessor.listPdfFile(mContext).isEmpty());
    }
}
