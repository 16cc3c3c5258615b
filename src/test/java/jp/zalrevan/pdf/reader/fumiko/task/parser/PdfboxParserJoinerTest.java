/*
 * Feeds PdfboxParserJoiner the pieces of a one-page PDF in the text form the native parser
 * reports, and checks that the COSDocument it builds is one PDFBox can read. In that text "<...>"
 * is a dictionary whose "Key:value" entries each begin with "&", "N 0" is a reference, and "[...]"
 * is an array with spaces or commas between items. Objects, the xref entry, the trailer and
 * startxref go in before finishParse, and the document is taken only after that.
 */
package jp.zalrevan.pdf.reader.fumiko.task.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.persistence.util.COSObjectKey;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PdfboxParserJoinerTest {

    /**
     * Content stream that selects font F1 at 12 points, moves to 72,700 and shows the string
     * Joined.
     */
    private static final String CONTENT = "BT /F1 12 Tf 72 700 Td (Joined) Tj ET";

    /**
     * Looks up the object with this number and generation 0 in the document's pool and casts it to
     * a dictionary.
     */
    private static COSDictionary object(COSDocument doc, int number) throws Exception {
        return (COSDictionary) doc.getObjectFromPool(new COSObjectKey(number, 0)).getObject();
    }

    @Test
    public void rebuildsADocumentFromTheNativeParsersText() throws Exception {
        PdfboxParserJoiner joiner = new PdfboxParserJoiner();
        joiner.setNextXref(900);
        joiner.exchange(1, 0, "<&Type:Catalog&Pages:2 0>");
        joiner.exchange(2, 0, "<&Type:Pages&Kids:[3 0]&Count:1>");
        // MediaBox mixes commas with a negative number and a leading-dot number, and Annots is
        // empty. Resources nests a dictionary inside a dictionary.
        joiner.exchange(3, 0, "<&Type:Page&Parent:2 0&MediaBox:[-1,.5,612,792]&Annots:[]"
                + "&Resources:<&Font:<&F1:5 0>&ProcSet:[PDF,Text]>&Contents:4 0>");
        // A stream object takes its dictionary text plus the raw bytes. Length is 37, the byte
        // count of CONTENT.
        joiner.exchange(4, 0, "<&Length:" + CONTENT.length() + ">",
                CONTENT.getBytes(StandardCharsets.US_ASCII));
        joiner.exchange(5, 0, "<&Type:Font&Subtype:Type1&BaseFont:Helvetica>");
        // Object 1, generation 0, at offset 15, which the xref check at the end reads back.
        joiner.setXRef(1, 15, 0);
        joiner.exchangeTrailer("<&Root:1 0&Size:6>");
        joiner.setStartxref(900);
        joiner.finishParse();
        COSDocument doc = joiner.getDocument();

        COSDictionary page = object(doc, 3);
        assertEquals(COSName.PAGE, page.getDictionaryObject(COSName.TYPE));
        // A reference resolves to the same pooled object, so Parent is object 2 itself.
        assertEquals(object(doc, 2), page.getDictionaryObject(COSName.PARENT));
        assertArrayEquals(new float[] { -1, .5f, 612, 792 },
                ((COSArray) page.getDictionaryObject(COSName.MEDIA_BOX)).toFloatArray(), 0);
        assertEquals(0, ((COSArray) page.getDictionaryObject(COSName.ANNOTS)).size());
        // A nested dictionary keeps all its entries, and none of them lands in its parent.
        assertEquals(6, page.size());
        COSDictionary resources = (COSDictionary) page.getDictionaryObject(COSName.RESOURCES);
        assertEquals(2, ((COSArray) resources.getDictionaryObject(COSName.PROC_SET)).size());
        COSDictionary fonts = (COSDictionary) resources.getDictionaryObject(COSName.FONT);
        assertEquals(object(doc, 5), fonts.getDictionaryObject(COSName.getPDFName("F1")));
        assertEquals(1, object(doc, 2).getInt(COSName.COUNT));

        COSStream contents = (COSStream) page.getDictionaryObject(COSName.CONTENTS);
        InputStream in = contents.getUnfilteredStream();
        // The buffer is one byte larger than the content, so a stream holding more than its 37
        // bytes would read back more.
        byte[] data = new byte[CONTENT.length() + 1];
        assertEquals(CONTENT.length(), in.read(data));
        assertArrayEquals(CONTENT.getBytes(StandardCharsets.US_ASCII),
                java.util.Arrays.copyOf(data, CONTENT.length()));

        assertEquals(object(doc, 1), doc.getTrailer().getDictionaryObject(COSName.ROOT));
        assertEquals(Long.valueOf(15), doc.getXrefTable().get(new COSObjectKey(1, 0)));
        // Text extraction from the rebuilt document finds "Joined" only if the page, its font
        // resource and its content stream are linked.
        assertEquals("Joined", new PDFTextStripper().getText(new PDDocument(doc)).trim());
    }
}
