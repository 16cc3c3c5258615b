/*
 * Prints what the screens show instead of asserting on it. The run launches the list activity from
 * a launcher intent, taps Refresh, and then runs any cleaning service the refresh asked for. It
 * then walks the folder views, clicks the first file row, and builds the reader from the intent
 * that click recorded. It throws an error of its own only when the storage property does not name
 * a folder.
 */
package jp.zalrevan.pdf.reader.fumiko;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import jp.zalrevan.pdf.reader.fumiko.main.FileListActivity;
import jp.zalrevan.pdf.reader.fumiko.main.TextPdfActivity;
import jp.zalrevan.pdf.reader.fumiko.service.CleaningService;

/**
 * Starts the app under Robolectric on the folder given as -Dstorage (the device's external
 * storage) and prints what the screens show: the file list after a refresh, then the first file's
 * first page and the page after it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        File storage = new File(System.getProperty("storage", "")).getAbsoluteFile();
        if (!storage.isDirectory()) {
            throw new IllegalArgumentException("-Dstorage must name a folder: " + storage);
        }
        // Must run before the list activity is built, so the list scans this folder as external
        // storage.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FileListActivity.class);
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, launch).setup().get();
        // Returns once the refresh progress view is gone from the action bar.
        TestSupport.refresh(list);
        // Under Robolectric a started service is only recorded, so the refresh's cleaning request
        // is built and handled here on the test thread; when nothing was requested the step is
        // skipped.
        Intent cleaning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (cleaning != null) {
            Robolectric.buildIntentService(CleaningService.class, cleaning).create().handleIntent();
        }

        System.out.println("== File list: " + storage);
        LinearLayout parent = list.findViewById(R.id.parentViewId);
        View firstRow = null;
        // Each child of the parent is one folder view: child 0 holds the folder's title and the
        // later children are its file rows.
        for (int i = 0; i < parent.getChildCount(); i++) {
            LinearLayout folder = (LinearLayout) parent.getChildAt(i);
            System.out.println("[" + ((TextView) folder.getChildAt(0)).getText() + "]");
            for (int j = 1; j < folder.getChildCount(); j++) {
                View row = folder.getChildAt(j);
                System.out.println("  " + ((TextView) row.findViewById(R.id.fileTitle)).getText());
                System.out.println("    " + ((TextView) row.findViewById(R.id.fileSubInfo)).getText());
                // Keeps the first row found across all folders, which is the one opened below.
                firstRow = firstRow == null ? row : firstRow;
            }
        }
        // With no rows there is no file to open, so the run stops after printing the empty list.
        if (firstRow == null) {
            System.out.println("(no PDF files)");
            return;
        }

        // The click only records the reader's launch intent on the list activity; that intent is
        // fetched and used to build the reader by hand.
        firstRow.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        TextPdfActivity reader = Robolectric.buildActivity(TextPdfActivity.class, open).setup().get();
        // Waits for the parse threads to end and for what they posted to the main thread to run,
        // so the WebView holds the page before it is read.
        TestSupport.waitForParse();
        printPage(reader);
        // Moves to the next page and waits again, because the move may start another parse.
        reader.findViewById(R.id.nextBtn).performClick();
        TestSupport.waitForParse();
        printPage(reader);
    }

    private static void printPage(Activity reader) {
        System.out.println("== Reader: " + reader.getActionBar().getTitle() + " | "
                + reader.getActionBar().getSubtitle());
        // Takes the HTML last passed to loadDataWithBaseURL; Html.fromHtml drops the tags so only
        // the text is printed, and null data prints "(no text)".
        String html = shadowOf((WebView) reader.findViewById(R.id.webViewId))
                .getLastLoadDataWithBaseURL().data;
        System.out.println(html == null ? "(no text)" : Html.fromHtml(html).toString().trim());
    }
}
