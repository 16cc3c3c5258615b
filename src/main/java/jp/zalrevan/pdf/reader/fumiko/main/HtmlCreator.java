/*
 * Turns one page's extracted text runs into a small HTML5 document, and builds an optional CSS
 * block for text and background colors. createHtmlString wraps each run in a font tag whose size
 * of 1 to 7 is bucketed from the PDF font size, HTML-escapes the text, and separates runs with
 * blank lines. getCssColor emits a style element with hex colors that drop the alpha byte.
 * HTML5_HEADER is public so callers can splice a style block in right after it.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.zalrevan.pdf.reader.fumiko.task.parser.TextData;

public class HtmlCreator
{
    public static final String HTML5_HEADER = "<!DOCTYPE html><meta charset=UTF-8 />";
    private static final String FONT_TAG_START_PART_1 = "<font size=\"";
    private static final String FONT_TAG_START_PART_2 = "\">";
    private static final String FONT_TAG_END = "</font>";
    private static final String BR_BR_TAG = "<br><br>";
    private static final String BR_TAG = "<br>";
    
    /**
     * Each run becomes, for example, <font size="2">a &amp; b</font><br><br>. A null text gives an
     * empty font element, and an empty list yields only the header plus one <br>.
     */
    public static String createHtmlString(ArrayList<TextData> dataList)
    {
        StringBuilder buf = new StringBuilder(4096);
        buf.append(HTML5_HEADER);
        for (TextData data : dataList)
        {
            int size = convertHtmlSize(data.getFontSize());
            buf.append(FONT_TAG_START_PART_1);
            buf.append(size);
            buf.append(FONT_TAG_START_PART_2);
            String text = data.getText();
            buf.append(text == null ? "" : TextUtils.htmlEncode(text));
            buf.append(FONT_TAG_END);
            buf.append(BR_BR_TAG);
        }
        buf.append(BR_TAG);
        return buf.toString();
    }
    
    /**
     * The buckets are three points wide above 11: 10.9 gives 1, 12.5 gives 2, 22.9 gives 5, and 26
     * or more gives 7. NaN fails every comparison, so it also gives 7.
     */
    private static int convertHtmlSize(float pdfFontSize)
    {
        return
            pdfFontSize < 11 ? 1: (
            pdfFontSize < 14 ? 2: (
            pdfFontSize < 17 ? 3: (
            pdfFontSize < 20 ? 4: (
            pdfFontSize < 23 ? 5: (
            pdfFontSize < 26 ? 6: 7)))));
    }
    
    public static String getCssColor(int textColor, int backgroundColor)
    {
        StringBuilder buf = new StringBuilder(128);
        buf.append("<style type=\"text/css\">");
        buf.append("body {");
        buf.append("background-color: #");
        buf.append(convCssColorText(backgroundColor));
        buf.append(";");
        buf.append("color: #");
        buf.append(convCssColorText(textColor));
        buf.append(";");
        buf.append("}</style>");
        return buf.toString();
    }
    
    /**
     * Integer.toHexString drops leading zeros, so only an eight-digit result loses its first two
     * digits (the alpha byte). For example, 0xFF336699 gives ff336699 and then 336699, while
     * 0x00FFFFFF is already ffffff and stays as is.
     */
    private static String convCssColorText(int color)
    {
        String text = Integer.toHexString(color);
        if (text.length() == 8)
        {
            text = text.substring(2);
        }
        return text;
    }
}
