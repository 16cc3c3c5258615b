/*
 * Ends a text block by setting both the text matrix and the text line matrix on the shared context
 * to null.
 */
package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

public class EndText extends OperatorProcessor {
    @Override
    public void process(PDFOperator operator, List<COSBase> operands) {
        context.setTextMatrix(null);
        context.setTextLineMatrix(null);
    }
}
