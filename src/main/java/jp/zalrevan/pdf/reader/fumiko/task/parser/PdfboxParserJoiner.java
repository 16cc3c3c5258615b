/*
 * Builds a PDFBox COSDocument from objects, xref entries and a trailer that arrive one call at a
 * time. Dictionaries arrive as text: a leading '<', then '&key:value' entries, then '>'.
 * parseCOSDictionary and interpret turn that text into dictionaries, arrays, numbers, names and
 * pooled references, and streams pair such a dictionary with raw bytes. Xref data and the trailer
 * go to an XrefTrailerResolver, and finishParse must run after all of them.
 */
package jp.zalrevan.pdf.reader.fumiko.task.parser;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.RandomAccess;
import org.apache.pdfbox.pdfparser.XrefTrailerResolver;
import org.apache.pdfbox.persistence.util.COSObjectKey;

public class PdfboxParserJoiner {

    private COSDocument document;
    private XrefTrailerResolver xrefTrailerResolver;

    public COSDocument getDocument() {
        return document;
    }

    public PdfboxParserJoiner() throws IOException {
        document = new COSDocument();
        xrefTrailerResolver = new XrefTrailerResolver();
    }

    /**
     * Stores a stream object whose dictionary comes from the text and whose body is data; a null
     * string is only logged, leaving that object unset.
     */
    public void exchange(final int number, final int genNum,
            final String parsedString, byte[] data) throws IOException {

        if (parsedString == null) {
            Log.e("PdfboxParserJoiner", "string is null.");
            return;
        }

        COSDictionary base = parseCOSDictionary(parsedString);
        COSStream stream = parseCOSStream(base, document.getScratchFile(),
                data);
        setObjectKey(number, genNum, stream);
    }

    public void exchange(final int number, final int genNum,
            final String parsedString) throws IOException {
        if (parsedString == null) {
            Log.e("PdfboxParserJoiner", "string is null.");
            return;
        }

        COSDictionary base = parseCOSDictionary(parsedString);
        setObjectKey(number, genNum, base);
    }

    /**
     * The trailer goes to the resolver, not the document, until finishParse copies the resolved
     * trailer across.
     */
    public void exchangeTrailer(final String parsedString) throws IOException {
        if (parsedString == null) {
            Log.e("PdfboxParserJoiner", "string is null.");
            return;
        }

        COSDictionary trailer = parseCOSDictionary(parsedString);
        xrefTrailerResolver.setTrailer(trailer);
    }

    private COSDictionary parseCOSDictionary(String parsedString)
            throws IOException {
        COSDictionary base = new COSDictionary();
        // Drops the opening character, so '<&Type:Page&Count:3>' leaves '&Type:Page&Count:3>', and
        // each interpret pass reads the entry at the first '&'.
        String restStr = parsedString.substring(1);

        boolean isEnd = false;
        while (!isEnd) {
            isEnd = interpret(restStr, base);
            if (!isEnd) {
                // Skips the entry just stored, a nested dictionary up to its closing '>', by
                // jumping to the '&' that follows it.
                int valueIndex = restStr.indexOf(':') + 1;
                // For '&Type:Page&Count:3>' the colon is at 5 and the value is not '<', so the
                // search starts after the first '&' and finds 10, leaving '&Count:3>'.
                int secondAndIndex = restStr.indexOf("&",
                        restStr.startsWith("<", valueIndex)
                                ? indexOfCloseBracket(restStr, valueIndex)
                                : restStr.indexOf("&") + 1);
                restStr = restStr.substring(secondAndIndex);
            }
        }
        return base;
    }

    /**
     * Stores one entry of rest into parent and returns true when no entry follows. A string with
     * no '&', such as the '>' left from '<>', ends at once and gives an empty dictionary; a '<'
     * ahead of the first '&' is logged and also ends it.
     */
    private boolean interpret(String rest, COSDictionary parent)
            throws IOException {
        int indexOfBracket = rest.indexOf('<');
        int indexOfAnd = rest.indexOf('&');
        boolean isEnd = false;
        if (indexOfAnd == -1) {
            isEnd = true;
        } else {
            if (indexOfBracket == -1 || indexOfBracket >= indexOfAnd) {
                // normal case.
            } else {
                Log.e("Fumiko", "This is a bug!! Check PdfboxParserJoiner.java .");
                Log.e("Fumiko", "==> " + rest);
                isEnd = true;
            }
        }

        if (!isEnd) {
            int indexOfColon = rest.indexOf(':');
            String keyStr = rest.substring(indexOfAnd + 1,
                    indexOfColon);
            COSName key = COSName.getPDFName(keyStr);
            String afterColon = rest.substring(indexOfColon + 1);
            COSBase value;

            // A nested dictionary, up to its closing '>', is parsed as a dictionary of its own,
            // and a later '&' keeps this one going.
            if (afterColon.startsWith("<")) {
                int closeBracket = indexOfCloseBracket(afterColon, 0);
                value = parseCOSDictionary(afterColon.substring(0, closeBracket + 1));
                isEnd = afterColon.indexOf('&', closeBracket) < 0;
            } else {
                int closeBracket = afterColon.indexOf('>');
                int andIndex = afterColon.indexOf('&');
                int cutPoint;
                // The value stops at whichever of '&' or '>' comes first; for '3>' there is no
                // '&', so the cut is 1 and the value is '3'.
                if (andIndex < 0) {
                    cutPoint = closeBracket;
                } else if (andIndex < closeBracket) {
                    cutPoint = andIndex;
                } else {
                    cutPoint = closeBracket;
                }
                String valueStr = afterColon.substring(0, cutPoint);
                value = parseDirObject(valueStr);
                // Any later '&' keeps the loop going.
                isEnd = !afterColon.contains("&");
            }
            parent.setItem(key, value);
        }
        return isEnd;
    }

    /**
     * Chooses by the text: '[' starts an array, a space marks a reference such as '12 0' (object
     * 12, generation 0), a leading digit, '-' or '.' gives a number, and anything else a name.
     */
    private COSBase parseDirObject(String valueStr) throws IOException {
        char c = valueStr.charAt(0);
        COSBase retval;
        if (valueStr.startsWith("[")) {
            retval = parseCOSArray(valueStr);
        } else if (valueStr.contains(" ")) {
            String[] array = valueStr.split(" ");
            int num1 = Integer.parseInt(array[0]);
            int num2 = Integer.parseInt(array[1]);
            COSObjectKey key = new COSObjectKey(num1, num2);
            // The reference is the pooled COSObject for that key, which setObjectKey fills later,
            // so a reference may arrive before its target.
            retval = document.getObjectFromPool(key);
        } else if (Character.isDigit(c) || c == '-' || c == '.') {
            retval = COSNumber.get(valueStr);
        } else {
            retval = COSName.getPDFName(valueStr);
        }
        return retval;
    }

    /**
     * Reads only up to the first ']' and splits on commas, so '[1 0,2 0]' gives two references and
     * '[]' an empty array; null items are skipped.
     */
    private COSArray parseCOSArray(String valueStr) throws IOException {
        int start = valueStr.indexOf('[') + 1;
        int end = valueStr.indexOf(']');
        String body = valueStr.substring(start, end);
        COSArray cosArray = new COSArray();

        String[] array = body.isEmpty() ? new String[0] : body.split(",");
        for (String val : array) {
            COSBase item = parseDirObject(val);
            if (item != null) {
                cosArray.add(item);
            }
        }
        return cosArray;
    }

    /**
     * Returns the index of the '>' that closes the nested dictionary opened by the '<' at open.
     */
    private static int indexOfCloseBracket(String str, int open) {
        int depth = 0;
        for (int i = open; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '<') {
                depth++;
            } else if (c == '>' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills the pooled object only while it is empty, so the first definition for a number and
     * generation wins and later ones are ignored.
     */
    private void setObjectKey(final int number, final int genNum, COSBase pb) throws IOException {
        COSObjectKey key = new COSObjectKey(number, genNum);
        COSObject pdfObject = document.getObjectFromPool(key);
        if (pdfObject.getObject() == null) {
            pdfObject.setObject(pb);
        }
    }

    /**
     * Writes data through createFilteredStream, so the bytes are kept as the stream's encoded
     * form, with Length taken from the same dictionary.
     */
    private COSStream parseCOSStream(COSDictionary dic, RandomAccess file, byte[] data) throws IOException {
        COSStream stream = new COSStream(dic, file);
        OutputStream out = null;
        try
        {
            COSBase streamLength = dic.getItem( COSName.LENGTH );
            out = stream.createFilteredStream(streamLength);
            out.write(data);
        }
        finally
        {
            out.close();
        }
        return stream;
    }

    /**
     * Begins a new xref section at that byte offset in the resolver.
     */
    public void setNextXref(long startByteOffset) {
        xrefTrailerResolver.nextXrefObj(startByteOffset);
    }

    public void setStartxref(long startxref) {
        xrefTrailerResolver.setStartxref(startxref);
    }

    public void setXRef(int objID, long offset, int genID) {
        COSObjectKey objKey = new COSObjectKey(objID, genID);
        xrefTrailerResolver.setXRef(objKey, offset);
    }

    /**
     * Copies the resolver's trailer and xref table into the document, so it must follow every
     * xref, trailer and startxref call.
     */
    public void finishParse() {
        document.setTrailer(xrefTrailerResolver.getTrailer());
        document.addXRefTable(xrefTrailerResolver.getXrefTable());
    }
}
