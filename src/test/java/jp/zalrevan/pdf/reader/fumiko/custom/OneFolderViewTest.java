/*
 * Checks the rows a OneFolderView builds: child 0 shows the folder path given to the constructor,
 * and each addData appends a row whose sub-info reads "Mon D, YYYY  size". Sizes step through
 * units of 1024.
 */
package jp.zalrevan.pdf.reader.fumiko.custom;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import jp.zalrevan.pdf.reader.fumiko.R;

@RunWith(RobolectricTestRunner.class)
public class OneFolderViewTest {

    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec" };

    /**
     * Adds one row and reads the sub-info of the last child, which is the row just added.
     */
    private static String subInfo(OneFolderView view, long modified, int size) {
        OneFolderView.FileData data = new OneFolderView.FileData();
        data.fileName = "f.pdf";
        data.modified = modified;
        data.fileSize = size;
        view.addData(data);
        return ((TextView) view.getChildAt(view.getChildCount() - 1).findViewById(R.id.fileSubInfo))
                .getText().toString();
    }

    @Test
    public void rowsShowTheMonthsDateAndTheSizeInItsLargestUnit() {
        OneFolderView view = new OneFolderView(RuntimeEnvironment.getApplication(), "/sd/docs", null);
        assertEquals("/sd/docs", ((TextView) view.getChildAt(0)).getText());

        Calendar cal = Calendar.getInstance();
        // Calendar months run from 0 to 11, so the loop checks every month abbreviation once;
        // afterwards cal still holds December.
        for (int month = 0; month < 12; month++) {
            cal.set(2024, month, 9, 12, 0);
            assertEquals(MONTHS[month] + " 9, 2024  500 B", subInfo(view, cal.getTimeInMillis(), 500));
        }
        long time = cal.getTimeInMillis();
        // The expected text shows a size of 1023 bytes as "999 B" rather than switching to KB.
        assertEquals("Dec 9, 2024  999 B", subInfo(view, time, 1023));
        // 1536 / 1024 = 1.5, which gives "1.5 KB".
        assertEquals("Dec 9, 2024  1.5 KB", subInfo(view, time, 1536));
        // 5 << 19 = 2,621,440 = 2.5 × 1024², giving "2.5 MB".
        assertEquals("Dec 9, 2024  2.5 MB", subInfo(view, time, 5 << 19));
        // 3 << 29 = 1,610,612,736 = 1.5 × 1024³, giving "1.5 GB".
        assertEquals("Dec 9, 2024  1.5 GB", subInfo(view, time, 3 << 29));
    }
}
