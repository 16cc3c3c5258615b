/*
 * Runs the reader activity on a PDF generated in a fresh temporary storage. After each action it
 * waits for parse threads to end and for their posts to reach the main thread. Tests check the
 * HTML last loaded into the WebView, the action bar's "page / total" title, and which pages the
 * database holds text for. Several tests close and reopen the reader to check that the saved page,
 * the stored text and the text zoom come back. Others cover paging, the page-jump and text-size
 * dialogs, colour picking, a file that is not a PDF, and a start without a file URI.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import jp.zalrevan.pdf.reader.fumiko.R;
import jp.zalrevan.pdf.reader.fumiko.TestSupport;
import jp.zalrevan.pdf.reader.fumiko.provider.FumikoDB;
import jp.zalrevan.pdf.reader.fumiko.provider.FumikoDBAccessor;
import jp.zalrevan.pdf.reader.fumiko.provider.PdfFile;

@RunWith(RobolectricTestRunner.class)
public class TextPdfActivityTest {

    private Context mContext;
    private File mPdf;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Every test starts from a 3-page book.pdf whose page N reads "Title N", then "Body N" and
        // "second line".
        mPdf = TestSupport.makePdf(new File(TestSupport.newStorage(), "book.pdf"), 3);
    }

    private static ActivityController<TextPdfActivity> open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + file.getPath()));
        ActivityController<TextPdfActivity> controller =
                Robolectric.buildActivity(TextPdfActivity.class, intent).setup();
        TestSupport.waitForParse();
        return controller;
    }

    private static String shownHtml(Activity reader) {
        WebView webView = reader.findViewById(R.id.webViewId);
        // Reads the data of the last loadDataWithBaseURL call, which is the page currently shown.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static String title(Activity reader) {
        return reader.getActionBar().getTitle().toString();
    }

    /**
     * Waits after the click, because moving to a page that is not stored starts a parse.
     */
    private static void click(Activity reader, int id) throws Exception {
        reader.findViewById(id).performClick();
        TestSupport.waitForParse();
    }

    /**
     * Looks up the file's record by path, then collects the page numbers stored for its id.
     */
    private HashSet<Integer> storedPages() {
        return FumikoDBAccessor.takeCachedPages(mContext,
                FumikoDBAccessor.getPdfFile(mContext, mPdf.getPath()).id);
    }

    private static HashSet<Integer> pages(int from, int to) {
        HashSet<Integer> set = new HashSet<Integer>();
        for (int page = from; page <= to; page++) {
            set.add(page);
        }
        return set;
    }

    private static void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        TestSupport.waitForParse();
    }

    private static AlertDialog latestDialog() {
        // Runs the main looper first so a dialog shown by the last action is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstOpenParsesAndStoresEveryPageAndShowsPageOne() throws Exception {
        TextPdfActivity reader = open(mPdf).get();

        // The 24 pt title maps to font size 6, and the two 12 pt lines are joined with a space
        // into one size-2 paragraph.
        assertEquals("<!DOCTYPE html><meta charset=UTF-8 /><font size=\"6\">Title 1</font><br><br>"
                + "<font size=\"2\">Body 1 second line</font><br><br><br>", shownHtml(reader));
        assertEquals("1 / 3", title(reader));
        assertEquals("book.pdf", reader.getActionBar().getSubtitle());
        assertEquals(3, (int) FumikoDBAccessor.getPdfFile(mContext, mPdf.getPath()).totalPages);
        // A first open stores the text of all 3 pages, not just the page shown.
        assertEquals(pages(1, 3), storedPages());
    }

    @Test
    public void reopenResumesAtTheSavedPageWithoutParsing() throws Exception {
        ActivityController<TextPdfActivity> first = open(mPdf);
        click(first.get(), R.id.nextBtn);
        // Leaving at page 2 makes that the page saved for the file.
        first.pause().stop().destroy();
        // A parse would store the pages again: with none left, the page shown must come from the
        // database.
        Files.delete(mPdf.toPath());

        ActivityController<TextPdfActivity> second = open(mPdf);
        assertEquals("2 / 3", title(second.get()));
        assertTrue(shownHtml(second.get()).contains("Title 2"));

        click(second.get(), R.id.nextBtn);
        // The page also survives a recreate of the same activity.
        second.recreate();
        assertEquals("3 / 3", title(second.get()));
    }

    @Test
    public void prevAndNextMoveOnePageAndAMissingPageParsesFromItsPriorityPage() throws Exception {
        // Rewrites the same path with 10 pages before the first open.
        mPdf = TestSupport.makePdf(mPdf, 10);
        ActivityController<TextPdfActivity> first = open(mPdf);
        TextPdfActivity reader = first.get();
        // Page 1 has no previous page, so Prev starts disabled.
        assertFalse(reader.findViewById(R.id.prevBtn).isEnabled());
        click(reader, R.id.nextBtn);
        assertEquals("2 / 10", title(reader));
        assertTrue(reader.findViewById(R.id.prevBtn).isEnabled());
        click(reader, R.id.upBtn);
        // The up and down buttons leave the reader on page 2.
        click(reader, R.id.downBtn);
        assertEquals("2 / 10", title(reader));

        // Only page 10 stays stored, and the reader resumes there.
        long id = FumikoDBAccessor.getPdfFile(mContext, mPdf.getPath()).id;
        // Deletes the stored text for pages 1 to 9 directly through the content provider.
        mContext.getContentResolver().delete(FumikoDB.MatterColumns.CONTENT_URI,
                "pdf_id=? AND page<10", new String[] { String.valueOf(id) });
        // Eight taps move from page 2 to page 10, so page 10 is saved when the activity is
        // destroyed.
        for (int i = 2; i < 10; i++) {
            click(reader, R.id.nextBtn);
        }
        first.pause().stop().destroy();
        reader = open(mPdf).get();
        assertEquals("10 / 10", title(reader));
        // Next is disabled on the last page.
        assertFalse(reader.findViewById(R.id.nextBtn).isEnabled());

        // Above page 7 the parse starts five pages earlier, and stops at the first stored page.
        click(reader, R.id.prevBtn);
        assertEquals("9 / 10", title(reader));
        assertTrue(shownHtml(reader).contains("Title 9"));
        // Page 9 is missing, so the parse starts at 9 - 5 = 4 and stores pages 4 to 9 beside page
        // 10.
        assertEquals(pages(4, 10), storedPages());

        // From page 7 down it starts at the page itself.
        for (int i = 9; i > 3; i--) {
            click(reader, R.id.prevBtn);
        }
        assertEquals("3 / 10", title(reader));
        assertEquals(pages(3, 10), storedPages());
    }

    @Test
    public void pageJumpShowsTheChosenPage() throws Exception {
        TextPdfActivity reader = open(mPdf).get();
        // The control button opens the page-jump dialog.
        click(reader, R.id.controlBtn);
        AlertDialog dialog = latestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(2);
        assertEquals("3 / 3", ((TextView) dialog.findViewById(R.id.indicateText)).getText());
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("3 / 3", title(reader));
        assertTrue(shownHtml(reader).contains("Title 3"));
    }

    @Test
    public void aPageNotStoredWhenTheReaderStoppedMidParseIsParsedAfterItComesBack()
            throws Exception {
        // 300 pages keep the parse running long enough to be cut short by the stop.
        mPdf = TestSupport.makePdf(mPdf, 300);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + mPdf.getPath()));
        // setup() is avoided and nothing waits for the parse, so it is still running when the
        // reader stops.
        ActivityController<TextPdfActivity> controller =
                Robolectric.buildActivity(TextPdfActivity.class, intent).create().start().resume();
        TextPdfActivity reader = controller.get();
        // Page 1 can be shown while later pages are still being parsed.
        TestSupport.waitFor(() -> title(reader).equals("1 / 300"));
        // As the colour screen does: the reader stops and its parse ends.
        controller.pause().stop();
        TestSupport.waitForParse();
        controller.restart().resume();

        click(reader, R.id.controlBtn);
        AlertDialog dialog = latestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(299);
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("300 / 300", title(reader));
        // Page 300 is shown, so it was parsed after the reader came back.
        assertTrue(shownHtml(reader).contains("Title 300"));
    }

    @Test
    public void textSizeOkAppliesAndSavesTheZoomAndCancelChangesNothing() throws Exception {
        ActivityController<TextPdfActivity> first = open(mPdf);
        shadowOf(first.get()).clickMenuItem(R.id.menu_select_textsize);
        AlertDialog dialog = latestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(19);
        // At progress 19 the dialog's label reads "200 %".
        assertEquals("200 %", ((TextView) dialog.findViewById(R.id.indicateText)).getText());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Destroying and reopening checks that the zoom was saved, not only applied.
        first.pause().stop().destroy();

        TextPdfActivity reader = open(mPdf).get();
        WebView webView = reader.findViewById(R.id.webViewId);
        assertEquals(200, webView.getSettings().getTextZoom());

        shadowOf(reader).clickMenuItem(R.id.menu_select_textsize);
        dialog = latestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(0);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(200, webView.getSettings().getTextZoom());
        assertEquals(200, reader.getPrefZoomSize());
    }

    @Test
    public void aColourPickedInTheListStylesThePage() throws Exception {
        TextPdfActivity reader = open(mPdf).get();
        shadowOf(reader).clickMenuItem(R.id.menu_select_color);
        // The colour screen is started for a result; the test builds it from that intent and hands
        // its result back to the reader by hand.
        ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ColorSelectActivity.class.getName(),
                request.intent.getComponent().getClassName());

        ColorSelectActivity picker =
                Robolectric.buildActivity(ColorSelectActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.colorListView);
        assertEquals(10, list.getAdapter().getCount());
        // The list has 10 entries; picking position 4 finishes the picker, and per the expected
        // CSS it gives a #444444 background with white text.
        list.performItemClick(null, 4, 4);
        assertTrue(picker.isFinishing());
        shadowOf(reader).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());

        // The style block sits between the header and the first paragraph.
        assertTrue(shownHtml(reader).startsWith("<!DOCTYPE html><meta charset=UTF-8 />"
                + "<style type=\"text/css\">body {background-color: #444444;color: #ffffff;}</style>"
                + "<font size=\"6\">Title 1"));
    }

    @Test
    public void aFileThatIsNotAPdfOpensAndStoresNoPage() throws Exception {
        // Overwrites the file with bytes that are not a PDF.
        Files.write(mPdf.toPath(), "not a pdf".getBytes());
        TextPdfActivity reader = open(mPdf).get();

        // The reader still opens and shows a title of "1 / 0", with no page stored.
        assertEquals("1 / 0", title(reader));
        assertEquals(new HashSet<Integer>(), storedPages());
    }

    @Test
    public void withoutAFileUriTheListStartsAndHomeFinishes() throws Exception {
        // Started with no data URI, the reader starts the file list and finishes itself.
        TextPdfActivity noFile = Robolectric.buildActivity(TextPdfActivity.class).setup().get();
        assertEquals(FileListActivity.class.getName(),
                shadowOf(noFile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noFile.isFinishing());

        TextPdfActivity reader = open(mPdf).get();
        // The action bar's home item finishes the reader.
        shadowOf(reader).clickMenuItem(android.R.id.home);
        assertTrue(reader.isFinishing());
    }
}
