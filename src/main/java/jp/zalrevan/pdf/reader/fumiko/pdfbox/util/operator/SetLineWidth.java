package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Set the line width. The operand is read but not applied.
 *
 */
public class SetLineWidth extends OperatorProcessor {
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException {
        // Throws when the operand list is empty or its first element is not a number.
        COSNumber lineWidth = (COSNumber) arguments.get(0);
    }
}
