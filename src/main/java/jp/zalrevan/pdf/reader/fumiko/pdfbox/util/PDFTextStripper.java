package jp.zalrevan.pdf.reader.fumiko.pdfbox.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.TextPosition;

import jp.zalrevan.pdf.reader.fumiko.task.parser.IProcessPdf;
import jp.zalrevan.pdf.reader.fumiko.task.parser.TextData;

/**
 * Extracts a document page by page and hands each page to the callback as one TextData per
 * paragraph, instead of writing the text out.
 */
public class PDFTextStripper extends org.apache.pdfbox.util.PDFTextStripper {

    private ArrayList<TextData> mPageData;
    private StringBuilder mParagraph = new StringBuilder();
    private float mParagraphFontSize;

    public PDFTextStripper(Properties props) throws IOException {
        super(props);
    }

    /**
     * Reports the page count, then extracts page 1 to N in order, asking the callback before each
     * page whether to stop or to skip it, and once more after the last one, so that a stop asked
     * for on the last page is still seen. A null document reports nothing.
     */
    public void getText(PDDocument doc, IProcessPdf callback) throws IOException {
        if (doc == null) {
            return;
        }
        int totalPages = doc.getNumberOfPages();
        callback.onFindTotalPages(totalPages);
        for (int page = 1; !callback.isCanceled() && page <= totalPages; page++) {
            if (!callback.isNeedExtract(page)) {
                continue;
            }
            mPageData = new ArrayList<TextData>();
            setStartPage(page);
            setEndPage(page);
            writeText(doc, new StringWriter());
            endParagraph();
            callback.onExtractPage(page, mPageData);
        }
    }

    private void endParagraph() {
        String text = mParagraph.toString().trim();
        if (text.length() > 0) {
            mPageData.add(new TextData(text, mParagraphFontSize));
        }
        mParagraph.setLength(0);
    }

    private void appendSpace() {
        if (mParagraph.length() > 0) {
            mParagraph.append(' ');
        }
    }

    @Override
    protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
        if (mParagraph.length() == 0 && !textPositions.isEmpty()) {
            mParagraphFontSize = textPositions.get(0).getFontSizeInPt();
        }
        mParagraph.append(text);
    }

    @Override
    protected void writeWordSeparator() throws IOException {
        appendSpace();
    }

    @Override
    protected void writeLineSeparator() throws IOException {
        appendSpace();
    }

    @Override
    protected void writeParagraphStart() throws IOException {
        endParagraph();
    }

    @Override
    protected void writeParagraphEnd() throws IOException {
        endParagraph();
    }
}
