package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Restore the graphics state. The graphics state is not tracked, so this does nothing.
 *
 */
public class GRestore extends OperatorProcessor {
    /**
     * Because nothing is popped, an unmatched restore in a content stream raises no error here.
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> operands) {
    }
}
