package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Set the text rendering mode. The operand is read but not applied.
 *
 */
public class SetTextRenderingMode extends OperatorProcessor {
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException {
        // An empty list or a non-number first operand makes this line throw an exception.
        COSNumber number = (COSNumber) arguments.get(0);
    }
}
