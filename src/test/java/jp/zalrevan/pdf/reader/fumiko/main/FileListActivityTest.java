/*
 * Tests the file list against a fresh temporary external storage that holds two PDFs in different
 * folders and one text file. Each test taps Refresh as a user would, then reads the screen as a
 * map from each folder title to its rows. It then taps or long-presses a row, or opens a menu
 * item, and checks the intent that results. Comparing TreeMaps keeps the checks independent of the
 * order in which folders are shown. The last test checks that Refresh starts the cleaning service
 * and does not start it again right away.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TreeMap;

import jp.zalrevan.pdf.reader.fumiko.R;
import jp.zalrevan.pdf.reader.fumiko.TestSupport;
import jp.zalrevan.pdf.reader.fumiko.custom.OneFolderView;
import jp.zalrevan.pdf.reader.fumiko.service.CleaningService;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    private File mTop;
    private File mDeep;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own temporary storage, so files from other tests never appear in the
        // list.
        File storage = TestSupport.newStorage();
        mTop = new File(storage, "docs/a.pdf");
        // The upper-case ".PDF" extension must still be listed, while notes.txt must not be.
        mDeep = new File(storage, "docs/deep/b.PDF");
        mDeep.getParentFile().mkdirs();
        Files.write(mTop.toPath(), new byte[3000]);
        Files.write(mDeep.toPath(), new byte[100]);
        Files.write(new File(storage, "docs/notes.txt").toPath(), new byte[10]);
        // Both PDFs get a fixed date so the expected sub-info lines do not depend on when the test
        // runs.
        Calendar cal = Calendar.getInstance();
        cal.set(2025, Calendar.MARCH, 5, 12, 0);
        mTop.setLastModified(cal.getTimeInMillis());
        mDeep.setLastModified(cal.getTimeInMillis());
    }

    /**
     * Builds the list activity and taps Refresh, returning only after the refresh progress has
     * ended.
     */
    private static FileListActivity refreshed() throws Exception {
        FileListActivity activity = Robolectric.setupActivity(FileListActivity.class);
        TestSupport.refresh(activity);
        return activity;
    }

    /** Folder title to its rows, each "name | date  size". */
    private static TreeMap<String, String> shownList(FileListActivity activity) {
        TreeMap<String, String> shown = new TreeMap<String, String>();
        LinearLayout parent = activity.findViewById(R.id.parentViewId);
        // Rows of one folder are joined, each ending in ';', so a lost or duplicated row changes
        // the string.
        for (int i = 0; i < parent.getChildCount(); i++) {
            OneFolderView folder = (OneFolderView) parent.getChildAt(i);
            StringBuilder rows = new StringBuilder();
            // Index 0 is the folder title, so rows start at 1.
            for (int j = 1; j < folder.getChildCount(); j++) {
                View row = folder.getChildAt(j);
                rows.append(((TextView) row.findViewById(R.id.fileTitle)).getText()).append(" | ")
                        .append(((TextView) row.findViewById(R.id.fileSubInfo)).getText()).append(';');
            }
            shown.put(((TextView) folder.getChildAt(0)).getText().toString(), rows.toString());
        }
        return shown;
    }

    /**
     * Finds the folder whose title equals the file's parent path and returns its first row,
     * failing if that folder is not shown.
     */
    private static View firstRow(FileListActivity activity, File file) {
        LinearLayout parent = activity.findViewById(R.id.parentViewId);
        for (int i = 0; i < parent.getChildCount(); i++) {
            OneFolderView folder = (OneFolderView) parent.getChildAt(i);
            if (((TextView) folder.getChildAt(0)).getText().equals(file.getParent())) {
                return folder.getChildAt(1);
            }
        }
        throw new AssertionError("no row for " + file);
    }

    @Test
    public void refreshListsThePdfsByFolderAndSkipsGoneFiles() throws Exception {
        FileListActivity activity = refreshed();

        TreeMap<String, String> expected = new TreeMap<String, String>();
        // 3000 bytes / 1024 ≈ 2.93, shown as "2.9 KB"; the 100-byte file stays in bytes.
        expected.put(mTop.getParent(), "a.pdf | Mar 5, 2025  2.9 KB;");
        expected.put(mDeep.getParent(), "b.PDF | Mar 5, 2025  100 B;");
        assertEquals(expected, shownList(activity));
        // A scan report more than 200 ms after the last posts one more rebuild, as this does.
        Field handler = FileListActivity.class.getDeclaredField("mHandler");
        // The handler is private, so it is reached by reflection.
        handler.setAccessible(true);
        ((Handler) handler.get(activity)).sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt list must equal the first one, so a rebuild replaces rows instead of adding
        // them.
        assertEquals(expected, shownList(activity));

        // The media store still lists the deleted file; the list leaves it out.
        assertTrue(mDeep.delete());
        expected.remove(mDeep.getParent());
        // A newly built activity, without a refresh, must already leave out the deleted file; its
        // folder disappears too, because b.PDF was the only PDF in it.
        assertEquals(expected, shownList(Robolectric.setupActivity(FileListActivity.class)));
    }

    @Test
    public void tapOpensTheReaderAndLongPressOffersOtherApps() throws Exception {
        FileListActivity activity = refreshed();

        firstRow(activity, mTop).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextPdfActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("file://" + mTop.getPath(), open.getDataString());

        firstRow(activity, mTop).performLongClick();
        // Runs the main looper so the dialog the long press posted exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is titled with the file name; item 0 hands the file to other apps as an
        // ACTION_VIEW of type application/pdf.
        assertEquals("a.pdf", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("file://" + mTop.getPath(), view.getDataString());
    }

    @Test
    public void aboutShowsNamesAndVersionAndAppsOpensTheStorePage() {
        // No refresh is needed, because these menu items do not depend on the file list.
        FileListActivity activity = Robolectric.setupActivity(FileListActivity.class);

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The title puts the app name and its version on two lines.
        assertEquals("PDF Text Reader\n1.0", shadowOf(about).getTitle().toString());
        assertEquals("Programmer : Sample Developer\n\nDesigner : Sample Developer",
                shadowOf(about).getMessage().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_apps);
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer",
                apps.getDataString());
    }

    @Test
    public void refreshStartsCleaningButNotAgainWithinThreeMinutes() throws Exception {
        // The refresh inside refreshed() has already asked for the cleaning service with the
        // delete action.
        FileListActivity activity = refreshed();
        Intent cleaning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CleaningService.class.getName(), cleaning.getComponent().getClassName());
        assertEquals(CleaningService.ACTION_DELETE_UNNEEDED_RECORDES, cleaning.getAction());

        // A second refresh straight away must start no service, since it falls well inside the
        // three-minute window the test's name gives.
        TestSupport.refresh(activity);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
