package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Set the horizontal text scaling. The operand is read but not applied.
 *
 */
public class SetHorizontalTextScaling extends OperatorProcessor {
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException {
        // An empty operand list or a first operand that is not a number throws an exception here.
        COSNumber scale = (COSNumber) arguments.get(0);
    }
}
