package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Invoke an object. Objects are not processed, so this does nothing.
 *
 */
public class Invoke extends OperatorProcessor {
    /**
     * Operands are never read, so a missing or unknown object name raises no error here.
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> operands) throws IOException {
    }
}
