package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Move to start of next text line. Not handled here, so this does nothing.
 *
 */
public class NextLine extends OperatorProcessor {
    /**
     * Leading is not consulted, so any earlier leading value has no effect on this operator.
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException {
    }
}
