/*
 * Wraps a native PDF parser whose output a PdfboxParserJoiner assembles into a PDFBox document.
 * parse creates a fresh joiner and hands this object to parseNative. The synchronized on* methods
 * forward each object, stream, xref entry, trailer and startxref to that joiner. Only a zero
 * return finishes the joiner. getPDDocument wraps the joiner's COSDocument, so it depends on parse
 * having created it.
 */
package jp.zalrevan.pdf.reader.fumiko.task.parser;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfParserJni {

    static {
        // Loaded once, when the class is initialized, before any instance can call parseNative.
        System.loadLibrary("PdfParser");
    }

    private PdfboxParserJoiner mJoiner;

    private native int parseNative(PdfParserJni job, String filePath);

    public PDDocument getPDDocument() {
        return new PDDocument(mJoiner.getDocument());
    }

    public boolean parse(String filePath) {
        try {
            mJoiner = new PdfboxParserJoiner();
        } catch (IOException e1) {
            return false;
        }
        boolean result = false;
        // Zero means success; any other value leaves the joiner unfinished and returns false.
        if (parseNative(this, filePath) == 0) {
            mJoiner.finishParse();
            result = true;
        }
        return result;
    }

    public synchronized void onExtractObj(final int number, final int genNum,
                                          final String parsedString) {
        try {
            mJoiner.exchange(number, genNum, parsedString);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void onExtractObjStream(final int number, final int genNum,
                                                final String parsedString,
                final byte[] stream) {
        try {
            mJoiner.exchange(number, genNum, parsedString, stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void onNextXref(final long startByteOffset) {
        mJoiner.setNextXref(startByteOffset);
    }

    public synchronized void onExtractXref(int objID, long offset, int genID) {
        mJoiner.setXRef(objID, offset, genID);
    }

    public synchronized void onExtractTrailer(final String parsedString) {
        try {
            mJoiner.exchangeTrailer(parsedString);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void onExtractStartxref(final int startxref) {
        mJoiner.setStartxref(startxref);
    }
}
