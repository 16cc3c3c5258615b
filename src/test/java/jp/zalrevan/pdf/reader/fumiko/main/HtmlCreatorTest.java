/*
 * Checks the HTML that HtmlCreator builds from paragraphs: a fixed header, each paragraph in a
 * font element followed by two breaks, and one more break at the end. It also checks the CSS line
 * built from a text colour and a background colour.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.zalrevan.pdf.reader.fumiko.task.parser.TextData;

@RunWith(RobolectricTestRunner.class)
public class HtmlCreatorTest {

    @Test
    public void pointSizesStepToHtmlSizesAndTextIsEscaped() {
        ArrayList<TextData> list = new ArrayList<TextData>();
        // Paired with the sizes below: 10.9 gives 1, 11 and 13.9 give 2, 14 gives 3, 17 gives 4,
        // 20 gives 5, 23 and 25.9 give 6, and 26 and 72 give 7.
        float[] sizes = { 10.9f, 11f, 13.9f, 14f, 17f, 20f, 23f, 25.9f, 26f, 72f };
        for (float size : sizes) {
            list.add(new TextData("a", size));
        }
        // Markup characters and quotes in the text must come out as entities.
        list.add(new TextData("x < y & \"z\"", 12f));
        // Null text must give an empty font element rather than any text.
        list.add(new TextData(null, 12f));

        StringBuilder expected = new StringBuilder(HtmlCreator.HTML5_HEADER);
        for (int htmlSize : new int[] { 1, 2, 2, 3, 4, 5, 6, 6, 7, 7 }) {
            expected.append("<font size=\"").append(htmlSize).append("\">a</font><br><br>");
        }
        expected.append("<font size=\"2\">x &lt; y &amp; &quot;z&quot;</font><br><br>");
        // Only the last paragraph carries the third break.
        expected.append("<font size=\"2\"></font><br><br><br>");
        assertEquals(expected.toString(), HtmlCreator.createHtmlString(list));
    }

    @Test
    public void coloursBecomeSixDigitCss() {
        // The alpha byte is dropped: 0xFF336699 becomes the text colour #336699, and 0x00FFFFFF
        // becomes the background #ffffff.
        assertEquals("<style type=\"text/css\">body {background-color: #ffffff;color: #336699;}</style>",
                HtmlCreator.getCssColor(0xFF336699, 0x00FFFFFF));
    }
}
