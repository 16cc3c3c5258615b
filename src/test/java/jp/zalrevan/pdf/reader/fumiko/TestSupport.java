package jp.zalrevan.pdf.reader.fumiko;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ActionMenuItemView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.zalrevan.pdf.reader.fumiko.task.parser.ParsingPdfThread;

/** Test helpers: PDFs made with PDFBox, a fresh external storage, and waits on the app's threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Each page: "Title N" at 24 pt, then "Body N" and "second line" at 12 pt. */
    public static File makePdf(File file, int pages) throws Exception {
        file.getParentFile().mkdirs();
        PDDocument doc = new PDDocument();
        for (int p = 1; p <= pages; p++) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA_BOLD, 24);
            cs.moveTextPositionByAmount(72, 700);
            cs.drawString("Title " + p);
            cs.endText();
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, 12);
            cs.moveTextPositionByAmount(72, 600);
            cs.drawString("Body " + p);
            cs.moveTextPositionByAmount(0, -14);
            cs.drawString("second line");
            cs.endText();
            cs.close();
        }
        doc.save(file);
        doc.close();
        return file;
    }

    public static File newStorage() throws Exception {
        File root = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    private static boolean parseRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ParsingPdfThread && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Lets every running parse end, then runs what it posted to the main thread. */
    public static void waitForParse() throws InterruptedException {
        waitFor(() -> !parseRunning());
    }

    /** Taps the action bar's Refresh as a user does and waits until its progress has ended. */
    public static void refresh(Activity activity) throws InterruptedException {
        View button = activity.getWindow().getDecorView().findViewById(R.id.menu_refresh);
        MenuItem item = ((ActionMenuItemView) button).getItemData();
        assertTrue(button.performClick());
        assertNotNull(item.getActionView());
        waitFor(() -> item.getActionView() == null);
    }

    /** Runs the main looper, 250 ms of its clock a step, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
