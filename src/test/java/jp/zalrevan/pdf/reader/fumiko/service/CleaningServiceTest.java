package jp.zalrevan.pdf.reader.fumiko.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import jp.zalrevan.pdf.reader.fumiko.TestSupport;
import jp.zalrevan.pdf.reader.fumiko.provider.FumikoDBAccessor;
import jp.zalrevan.pdf.reader.fumiko.provider.Matter;
import jp.zalrevan.pdf.reader.fumiko.provider.PdfFile;

@RunWith(RobolectricTestRunner.class)
public class CleaningServiceTest {

    private Context mContext;
    private File mListed;
    private File mGone;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        File storage = TestSupport.newStorage();
        // The other file is never created, so only this one exists on disk.
        mListed = TestSupport.makePdf(new File(storage, "listed.pdf"), 1);
        mGone = new File(storage, "gone.pdf");
        store(mListed);
        store(mGone);
    }

    /**
     * Stores a PDF row for the path and a matter row on page 1, which takeCachedPages later
     * reports as {1}. Returns the new PDF row's id.
     */
    private long store(File file) {
        PdfFile pdf = new PdfFile();
        pdf.filePath = file.getPath();
        long id = ContentUris.parseId(FumikoDBAccessor.insertPdfFile(mContext, pdf));
        Matter matter = new Matter();
        matter.pdfId = id;
        matter.page = 1;
        matter.bodyText = "text";
        FumikoDBAccessor.insertMatter(mContext, matter);
        return id;
    }

    private void runCleaning() {
        Intent intent = new Intent(mContext, CleaningService.class)
                .setAction(CleaningService.ACTION_DELETE_UNNEEDED_RECORDES);
        // create() and then handleIntent() run the service's intent handler on the test thread, so
        // its deletes are done when this returns.
        Robolectric.buildIntentService(CleaningService.class, intent).create().handleIntent();
    }

    @Test
    public void deletesTheRecordsOfPdfsThatTheMediaStoreNoLongerLists() {
        // Only the listed file enters the media store; the other path stays unknown to it.
        MediaScannerConnection.scanFile(mContext, new String[] { mListed.getPath() },
                new String[] { "application/pdf" }, null);
        // The id is read before cleaning, since afterwards getPdfFile finds nothing for this path.
        long goneId = FumikoDBAccessor.getPdfFile(mContext, mGone.getPath()).id;

        runCleaning();

        assertNull(FumikoDBAccessor.getPdfFile(mContext, mGone.getPath()));
        // Its matter rows go with it: no cached pages remain for the old id.
        assertEquals(new HashSet<Integer>(), FumikoDBAccessor.takeCachedPages(mContext, goneId));
        PdfFile kept = FumikoDBAccessor.getPdfFile(mContext, mListed.getPath());
        assertNotNull(kept);
        assertEquals(new HashSet<Integer>(Arrays.asList(1)),
                FumikoDBAccessor.takeCachedPages(mContext, kept.id));
    }

    @Test
    public void anEmptyMediaStoreDeletesNothing() {
        // Nothing was scanned, so the media store holds no rows.
        runCleaning();

        // With no rows to compare against, both stored PDFs are kept, including the one whose file
        // doesn't exist.
        assertEquals(2, FumikoDBAccessor.listPdfFile(mContext).size());
    }
}
