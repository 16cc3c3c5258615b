/*
 * Parses a PDF file on its own thread and feeds its text to an IProcessPdf callback. run parses
 * the file with PDFBox's PDFParser. Unless the callback reports cancellation, it then loads
 * operator mappings from the PDFTextStripper.properties asset into the app's PDFTextStripper and
 * passes it the document and the callback. The document is closed at the end whether or not
 * extraction ran.
 */
package jp.zalrevan.pdf.reader.fumiko.task.parser;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import jp.zalrevan.pdf.reader.fumiko.pdfbox.util.PDFTextStripper;

public class ParsingPdfThread extends Thread {

    private static final String OPERATOR_CLASS_MAPPING_FILE = "PDFTextStripper.properties";

    private Context mContext;
    private String mFilePath;
    private IProcessPdf mIProcessPdf;

    public ParsingPdfThread(Context ctx, String filePath, IProcessPdf callback) {
        mContext = ctx;
        mFilePath = filePath;
        mIProcessPdf = callback;
    }

    @Override
    public void run() {
        extractText(mFilePath);
    }

    private void extractText(String filePath) {
        PDDocument pdfDocument = parseNormal(filePath);

        // Cancellation is checked once, after parsing and before the mappings load; a document
        // already parsed is still closed below.
        if (!mIProcessPdf.isCanceled()) {
            InputStream props = null;
            try {
                // The mapping asset is read afresh on every extraction and closed in the finally
                // block.
                props = mContext.getAssets().open(OPERATOR_CLASS_MAPPING_FILE);
                Properties mappings = new Properties();
                mappings.load(props);
                PDFTextStripper stripper = new PDFTextStripper(mappings);
                stripper.getText(pdfDocument, mIProcessPdf);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (props != null) {
                    try {
                        props.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (pdfDocument != null) {
            try {
                pdfDocument.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null when opening or parsing throws IOException, and closes the file stream in every
     * case.
     */
    private PDDocument parseNormal(String filePath) {
        FileInputStream fis = null;
        PDDocument pdf = null;
        try {
            fis = new FileInputStream(filePath);
            PDFParser parser = new PDFParser(fis);
            parser.parse();
            pdf = parser.getPDDocument();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return pdf;
    }

    /**
     * Parses through PdfParserJni instead, yielding null unless the native parse reports success.
     */
    private PDDocument parseJni(String filePath) {
        PdfParserJni parser = new PdfParserJni();
        return parser.parse(filePath) ? parser.getPDDocument() : null;
    }
}
